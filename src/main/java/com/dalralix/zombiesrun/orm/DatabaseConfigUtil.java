/*
 * Standalone main that writes the ORMLite config file ormlite_config.txt for every class in
 * DatabaseCatalogue.modelClasses.
 */
package com.dalralix.zombiesrun.orm;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {
    public static void main(String[] args) throws Exception {
        writeConfigFile("ormlite_config.txt", DatabaseCatalogue.modelClasses);
    }
}
