// Stand-in for Google Play services maps' Polyline: a line through points that the map keeps and draws.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final View view;
    private List<LatLng> points = new ArrayList<>();

    /** Made by the map, which draws it in view. */
    public Polyline(PolylineOptions options, View view) {
        this.options = options;
        this.view = view;
    }

    /** A copy: later changes to the caller's list don't move the line. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        view.invalidate();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return options.width;
    }

    public int getColor() {
        return options.color;
    }
}
