package com.dalralix.zombiesrun2.ui.listeners;

/**
 * No-argument callback invoked to signal that an install has finished.
 */
public interface InstallListener {

    public void onInstalled();

}
