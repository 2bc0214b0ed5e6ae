/*
 * Holds one log's level, enabled flag and name, and can fall back to a parent configuration. Each
 * getter returns its own value if set, asks the parent if it is null, and throws if neither has
 * one.
 */
package com.dalralix.coreutils.journal;

/**
 * Holds the settings for how each log should output.  This is basically a 
 * collection of properties for the configuratin entry.
 */
public class Configuration {
    public Configuration() {}
    
    /**
     * The numeric values order the levels from DETAIL (lowest) to ERROR (highest).
     */
    public enum LogLevel {
        DETAIL(1),
        INFO(2),
        WARNING(3),
        ERROR(4); 
        
        private final int mValue;
        
        LogLevel(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }
        /**
         * Compares by the numeric value: DETAIL.isBelowLevel(INFO) is true (1 < 2),
         * INFO.isBelowLevel(INFO) is false.
         */
        public boolean isBelowLevel(LogLevel level) {
            return this.getValue() < level.getValue();
        }
    }

    /**
     * Because all three fields start non-null, the getters consult the parent only after a setter
     * has stored null, for example setLogLevel(null).
     */
    private LogLevel mLogLevel=LogLevel.DETAIL;
    private String mName="default";
    private Boolean mEnabled=true;
    private Configuration mParent;

    /* package */ Configuration(Configuration parentConfig) {
        mParent=parentConfig;
    }
    
    /**
     * Constuct a configuration with the given name and no parent.
     */
    public Configuration(String name) {
        mName=name;
        mParent=null;
    }
    
    public void setName(String name) {
        mName=name;
    }
    
    public void setLogLevel(LogLevel level) {
        mLogLevel=level;
    }

    public void setEnabled(Boolean enabled) {
        mEnabled=enabled;
    }

    /* package */void setParent(Configuration parent) {
        mParent=parent;
    }

    /**
     * The local variable shadows the field, so the field is read through this.mName; the parent
     * chain is walked recursively until some ancestor has a non-null value.
     */
    public String getName() {
        String mName;
        if (this.mName != null) {
            mName = this.mName;
        } else if(mParent!=null) {
            mName = mParent.getName();
        } else {
            throw new RuntimeException("no parent and name not set");
        }
        return mName;
    }
    
    public Boolean getEnabled() {
        Boolean mEnabled;
        if (this.mEnabled != null) {
            mEnabled = this.mEnabled;
        } else if(mParent!=null) {
            mEnabled = mParent.getEnabled();
        } else {
            throw new RuntimeException("no parent and enabled not set");
        }
        return mEnabled;
    }
    
    public LogLevel getLogLevel() {
        LogLevel mLogLevel;
        if (this.mLogLevel != null) {
            mLogLevel = this.mLogLevel;
        } else if(mParent!=null) {
            mLogLevel = mParent.getLogLevel();
        } else {
            throw new RuntimeException("no parent and logLevel not set");
        }
        return mLogLevel;
    }
}
