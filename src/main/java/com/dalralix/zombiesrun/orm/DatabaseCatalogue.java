/*
 * Keeps the one list of ORM model classes that both DatabaseHelper.onCreate and DatabaseConfigUtil
 * walk through.
 */
package com.dalralix.zombiesrun.orm;

import com.dalralix.zombiesrun.orm.models.CodexUnlock;
import com.dalralix.zombiesrun.orm.models.GPSPosition;
import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.MissionRecord;
import com.dalralix.zombiesrun.orm.models.Player;
import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.RunRecord;
import com.dalralix.zombiesrun.orm.models.StructureRecord;

public class DatabaseCatalogue {

    /**
     * onCreate makes tables in this order, and a model left out of this array gets no table on a
     * fresh install and no entry in the generated config file.
     */
    public static final Class<?>[] modelClasses = new Class<?>[] {
            CodexUnlock.class, GPSPosition.class, MissionEvent.class, MissionRecord.class, Player.class, RunEvent.class, RunRecord.class, StructureRecord.class,
    };
}
