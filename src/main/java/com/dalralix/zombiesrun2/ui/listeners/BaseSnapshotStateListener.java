package com.dalralix.zombiesrun2.ui.listeners;

/**
 * Callback that reports base snapshot state as NONE, TAKING or GOT.
 */
public interface BaseSnapshotStateListener {

    public enum BASE_SNAPSHOT{NONE, TAKING, GOT};

    public void onBaseSnapshotStateChanged(BASE_SNAPSHOT state);

}
