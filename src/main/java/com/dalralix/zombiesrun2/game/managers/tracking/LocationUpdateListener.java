/*
 * Receives each location a manager passes on, such as GPSManager's fixes.
 */
package com.dalralix.zombiesrun2.game.managers.tracking;

import android.location.Location;

public interface LocationUpdateListener {
	public void onLocationUpdate(Location location);
}
