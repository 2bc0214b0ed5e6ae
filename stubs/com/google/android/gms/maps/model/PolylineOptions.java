// Stand-in for Google Play services maps' PolylineOptions: width and colour of a line.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
    float width = 10;
    int color = 0xff000000;

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
