// Stand-in for Google Play services maps' Marker: a pin the map keeps and draws until it is removed.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> layer;
    private final View view;
    private boolean infoWindowShown;

    /** Made by the map, which keeps its markers in layer and draws them in view. */
    public Marker(MarkerOptions options, List<Marker> layer, View view) {
        this.options = options;
        this.layer = layer;
        this.view = view;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        view.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        layer.remove(this);
        view.invalidate();
    }
}
