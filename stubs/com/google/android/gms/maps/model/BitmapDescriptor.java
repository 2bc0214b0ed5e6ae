// Stand-in for Google Play services maps' BitmapDescriptor: a marker image, either a bitmap or a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** The image to draw, or null for a plain pin in {@link #hue}. */
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
