package com.dalralix.zombiesrun2.ui.listeners;

/**
 * No-argument callback invoked when the map is tapped.
 */
public interface MapTapListener {

    public void onMapTap();

}
