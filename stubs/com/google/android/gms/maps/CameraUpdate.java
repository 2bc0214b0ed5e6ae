// Stand-in for Google Play services maps' CameraUpdate: a camera move, worked out against the map's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0, 0, 0);
    }

    /** width/height 0: use the map view's own size. */
    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, bounds, width, height, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera after this move on a map view of the given size; bounds need a laid-out view. */
    CameraPosition resolve(int viewWidth, int viewHeight) {
        if (position != null) {
            return position;
        }
        int w = width > 0 ? width : viewWidth;
        int h = height > 0 ? height : viewHeight;
        if (w <= 0 || h <= 0) {
            throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
        }
        double spanX = GoogleMap.worldX(bounds.northeast.longitude) - GoogleMap.worldX(bounds.southwest.longitude);
        double spanY = GoogleMap.worldY(bounds.southwest.latitude) - GoogleMap.worldY(bounds.northeast.latitude);
        double fit = Math.min((w - 2.0 * padding) / Math.max(spanX, 1e-9), (h - 2.0 * padding) / Math.max(spanY, 1e-9));
        float zoom = (float) Math.max(0, Math.min(GoogleMap.MAX_ZOOM, Math.log(fit) / Math.log(2)));
        return new CameraPosition(bounds.getCenter(), zoom);
    }
}
