// Stand-in for Google Play services maps' Circle: a circle the map keeps and draws until it is removed.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Circle {
    private final CircleOptions options;
    private final List<Circle> layer;
    private final View view;

    /** Made by the map, which keeps its circles in layer and draws them in view. */
    public Circle(CircleOptions options, List<Circle> layer, View view) {
        this.options = options;
        this.layer = layer;
        this.view = view;
    }

    public LatLng getCenter() {
        return options.center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return options.radius;
    }

    public int getStrokeColor() {
        return options.strokeColor;
    }

    public int getFillColor() {
        return options.fillColor;
    }

    public void remove() {
        layer.remove(this);
        view.invalidate();
    }
}
