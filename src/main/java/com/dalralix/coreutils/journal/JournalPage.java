package com.dalralix.coreutils.journal;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a journal page, or one entry in a journal.  the purpose of this is to log to all of the outputs configured per configuration. this is closely tied to the journal and configuration classes. 
 * 
 * In many cases should just be a debug log statement.  generally use Journal Pages for longer running processes, where the life cycle of the journal page is important.
 */
public class JournalPage implements Logger {
    private final String mName;
    private final Configuration mConfiguration;
    private List<Pair<Logger,Configuration.LogLevel>> mLoggers;

    public JournalPage(Configuration configuration, String taskname) {
        mName=taskname;
        mConfiguration=configuration;
    
        mLoggers=new ArrayList<Pair<Logger,Configuration.LogLevel>>();
        // The tag and level are read once here, so later name or level changes do not reach this
        // page. Enabled is checked again on every message.
        mLoggers.add(new Pair<Logger, Configuration.LogLevel>(new LogCatLogger(mConfiguration.getName()), mConfiguration.getLogLevel()));
        
        // Logged at INFO, so this is dropped when the level is WARNING or ERROR or logging is
        // disabled.
        logInfo("Starting task " + taskname);
    }

    @Override
    public void log(Configuration.LogLevel level, String message) {
        for (Pair<Logger, Configuration.LogLevel> pair : mLoggers) {
            log(level, message, pair);
        }
    }

    /**
     * for special cases when you want to do something more custom with your logging. 
     * don't over use this. this is for cases such as logging large strings. 
     * 
     * runs only when the configuration is enabled. 
     * @param runnable
     */
    public void log(Runnable runnable) {
        // Only the enabled flag is checked here; the log level is ignored.
        if (mConfiguration.getEnabled()) {
            runnable.run();
        }
    }

    private void log(Configuration.LogLevel level, String message, Pair<Logger, Configuration.LogLevel> logger) {
        // With a threshold of INFO, DETAIL is dropped while INFO, WARNING and ERROR pass, provided
        // the configuration is enabled.
        if (mConfiguration.getEnabled() && !level.isBelowLevel(logger.second)) {
            logger.first.log(level, message);
        }
    }

    public void logDetail(String message){
        log(Configuration.LogLevel.DETAIL, message);
    }

    public void logInfo(String message) {
        log(Configuration.LogLevel.INFO, message);
    }

    public void logWarning(String message) {
        log(Configuration.LogLevel.WARNING, message);
    }

    public void logError(String message) {
        log(Configuration.LogLevel.ERROR, message);
    }
}
