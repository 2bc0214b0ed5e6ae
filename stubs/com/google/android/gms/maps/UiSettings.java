// Stand-in for Google Play services maps' UiSettings: the switches for the map's controls and gestures. The
// renderer draws no controls and has no pan or zoom gestures, so there is nothing for them to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
