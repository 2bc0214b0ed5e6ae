/*
 * Writes leveled messages to Android's Log, using the name given at construction as the tag. Each
 * level goes to its matching call: DETAIL to debug, INFO to info, WARNING to warn, ERROR to error.
 */
package com.dalralix.coreutils.journal;

import android.util.Log;

class LogCatLogger implements Logger {
    
    private final String mName;

    LogCatLogger(String name) {
        mName = name;
    }

    @Override
    public void log(Configuration.LogLevel level, String message) {

        switch (level) {
            case DETAIL:
                Log.d(mName, message);
                break;
            case INFO:
                Log.i(mName, message);
                break;
            case WARNING:
                Log.w(mName, message);
                break;
            case ERROR:
                Log.e(mName, message);
                break;
            // Every current LogLevel has a case above, so this branch runs only for a level
            // without one and reports it under this class's name.
            default:
                Log.e(this.getClass().getSimpleName(), "unhandled logLevel " + level
                        + " for error message " + message);
        }
    }

}
