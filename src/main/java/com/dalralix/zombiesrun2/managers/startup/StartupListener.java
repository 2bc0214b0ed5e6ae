/*
 * Callback that StartupManager calls once the background startup work has finished.
 */
package com.dalralix.zombiesrun2.managers.startup;

public interface StartupListener {
    public void onStartupComplete();
}
