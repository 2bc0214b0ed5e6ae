package com.dalralix.zombiesrun2.ui.listeners;

/**
 * No-argument callback invoked when the startup fragment becomes visible.
 */
public interface StartupFragmentListener {

    public void onStartupFragmentVisible();

}
