/*
 * Output target that takes one message at a given level.
 */
package com.dalralix.coreutils.journal;

interface Logger {

    public void log(Configuration.LogLevel level, String message);

}
