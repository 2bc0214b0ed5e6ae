/*
 * Receives each changed accuracy value that GPSManager reads from a fix.
 */
package com.dalralix.zombiesrun2.game.managers.tracking;

public interface GPSAccuracyListener {
	public void onGPSAccuracyChanged(float accuracy);
}
