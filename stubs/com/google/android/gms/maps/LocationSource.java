// Stand-in for Google Play services maps' LocationSource: where the map's my-location layer gets its fixes.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    /** The map starts taking fixes: the source hands each one to listener. */
    void activate(OnLocationChangedListener listener);

    /** The map stops taking fixes. */
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
