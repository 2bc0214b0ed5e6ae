package com.dalralix.coreutils.journal;

import java.util.HashMap;

/**
 * Keeps a Journal of configuration for a given class. 
 * <p>
 * The configuration is named after the fully qualified class name, and is
 * used by the journal pages started from this journal.
 * </p>
 */
public class Journal {
    
    private Configuration mConfiguration;
    /**
     * Static, so setConfigurations on any Journal replaces the configurations shared by all of
     * them.
     */
    private static final ConfigurationManager sConfigurationManager=new ConfigurationManager(); // Used to set global configurations.
    
    public Journal(Object caller) {
        this(caller.getClass());
    }
    
    public Journal(Class<?> objectClass) {
        // Anonymous and local classes have no canonical name, so the tag is null for them.
        final String tag=objectClass.getCanonicalName();
        mConfiguration=new Configuration(tag);
    }
    
    public JournalPage startTask(String taskname) {
        // Each call makes a new page, and the page logs "Starting task" at INFO.
        JournalPage taskPage = new JournalPage(this.mConfiguration, taskname);
        return taskPage;
    }

    public Configuration getConfiguration() {
        return mConfiguration;
    }
    
    public void setConfigurations(HashMap<ConfigDomain, Configuration> configs){
        sConfigurationManager.setConfigurations(configs);
    }
}
