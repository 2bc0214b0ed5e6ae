/*
 * Turns GPS fixes into distance. onLocationChanged keeps the last LOCATION_BUFFER_SIZE fixes in a
 * synchronized list and adds the distance between the two newest to mMetersTravelled. It derives
 * seconds per metre from the mean speed over the buffered pairs, then sends the total, pace and
 * location to the attached mission service, and the delta and location to listeners. resume
 * registers for GPS updates and pause removes them; start resets before resuming, and stop pauses,
 * then resets. Accuracy changes go to a single accuracy listener.
 */
package com.dalralix.zombiesrun2.game.managers.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A DistanceUpdateManager that tracks the player's movement using the GPS
 */
public class GPSManager extends DistanceUpdateManager implements LocationListener {
	@SuppressWarnings("unused")
	private static final boolean debugLog = false;
	@SuppressWarnings("unused")
	private static final String TAG = "GPSManager";
	/**
	 * A buffer of three fixes means speed is averaged over at most two consecutive pairs.
	 */
	private static final int LOCATION_BUFFER_SIZE = 3;
	
	private LocationManager mLocationManager;
	private List<Location> mPreviousLocations;
	private volatile float mMetersTravelled;
    private STATE mState;
    private volatile float mAccuracy;
    private GPSAccuracyListener mGPSAccuracyListener;
    
    public enum STATE {
    	IDLE,
    	RUNNING,
    	PAUSED
    }
    
    public enum ACCURACY {
    	POOR,
    	OK,
    	GOOD,
    	EXCELLENT
    }

	public GPSManager(Context context) {
        this.mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        this.mPreviousLocations = Collections.synchronizedList(new LinkedList<Location>());
        this.reset();
        this.setState(STATE.IDLE);
	}
	
	/**
	 * Provides a hook for garbage collection
	 */
	public void purge() {
		// After purge, pause and resume skip the location manager calls, and onLocationChanged
		// ignores fixes until reset recreates the list.
		this.mLocationManager = null;
		mPreviousLocations = null;
	}
    
    private void setState(STATE newState) {
    	if(this.mState != newState) this.mState = newState;
    }
    
    /**
     * Resets the manager to its initial state
     */
    private void reset() {
    	mAccuracy = 0f;
    	mMetersTravelled = 0f;
    	// Recreating the list here lets a start after purge buffer fixes again.
    	if(this.mPreviousLocations != null) {
    		mPreviousLocations.clear();
    	} else {
    		mPreviousLocations = Collections.synchronizedList(new LinkedList<Location>());
    	}
    }
    
    public STATE getState() {
    	return this.mState;
    }
    
    /**
     * Starts distance updates by registering a listener
     */
    public void start() {
        reset();
        this.resume();
    }
    
    public void pause() {
    	if(this.mLocationManager != null) this.mLocationManager.removeUpdates(this);
    	this.setState(STATE.PAUSED);
    }
    
    public void resume() {
    	// Zero minimum time and distance ask the provider for every fix it produces.
    	if(this.mLocationManager != null) this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    	this.setState(STATE.RUNNING);
    }
    
    public void stop() {
    	this.pause();
    	this.reset();
    	this.setState(STATE.IDLE);
    }
    
	/**
	 * @see com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager#isPaused()
	 */
	@Override
	public boolean isPaused() {
		return this.getState() == STATE.PAUSED;
	}
	
	public void registerGPSAccuracyListener(GPSAccuracyListener listener) {
		// Only one accuracy listener is held, so registering replaces any earlier one.
		mGPSAccuracyListener = listener;
	}
	
	public void unregisterGPSAccuracyListener(GPSAccuracyListener listener) {
		// Only the currently held listener can clear itself, so a stale caller cannot remove a
		// newer listener.
		if(mGPSAccuracyListener == listener) {
			mGPSAccuracyListener = null;
		}
	}

	private float getDeltaMetersTravelled() {
		synchronized(mPreviousLocations) {
			// Needs at least two fixes; onLocationChanged only calls this after adding to a list
			// that already held one.
			int start = mPreviousLocations.size()-1;
			Location fix1 = mPreviousLocations.get(start);
			Location fix2 = mPreviousLocations.get(start-1);
			return fix1.distanceTo(fix2);
		}
	}
	
	private float calculateMetersPerSecond() {
		synchronized(mPreviousLocations) {
			int locationCount = mPreviousLocations.size();
			if(locationCount < 2) return 0.0f;
		
			float sumOfSpeedsOverLatestFixes = 0.0f;

			int startIndex = 0;
			
			//limit location buffer size by sliding an index and increasing start
			if(locationCount > LOCATION_BUFFER_SIZE) {
				// For example, with five fixes startIndex is 2, so pairs (2,3) and (3,4) are
				// summed and the divisor is 5-1-2 = 2.
				startIndex = locationCount - LOCATION_BUFFER_SIZE;
			}
			
			for(int i = startIndex; i < locationCount - 1; i++) {
				Location currentFix = mPreviousLocations.get(i);
				Location nextFix = mPreviousLocations.get(i+1);
				// Location.getTime is in milliseconds, so dividing by 1000 gives seconds.
				float timeSinceLastFix = (float)(nextFix.getTime() - currentFix.getTime())/1000.0f;
				float distanceFromLastFix = currentFix.distanceTo(nextFix);
				float deltaMetersPerSecond = distanceFromLastFix/timeSinceLastFix;
				sumOfSpeedsOverLatestFixes += deltaMetersPerSecond;
			}
			// average over the number of fix pairs summed above
			float averageSpeedOverLatestFixes =  sumOfSpeedsOverLatestFixes/((float)locationCount - 1f - (float)startIndex);
			return averageSpeedOverLatestFixes;
		}
	}
	
	public float getAccuracy() {
		return mAccuracy;
	}
	
	public ACCURACY getAccuracyAsEnum() {
		// Accuracy is in metres: 120 gives POOR, 50 gives OK, 20 gives GOOD and 10 gives
		// EXCELLENT. The initial 0 reads as EXCELLENT before any fix arrives.
		return (getAccuracy() > 100f) ? ACCURACY.POOR : (getAccuracy() > 40f) ? ACCURACY.OK : (getAccuracy() > 15f) ? ACCURACY.GOOD : ACCURACY.EXCELLENT;
	}

	public static boolean isProviderEnabled(Context context) {
		// Static, so it can be checked without creating or starting a manager.
		LocationManager mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * To implement LocationListener
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// The listener hears only values that differ from the last fix's accuracy.
		if(location.getAccuracy() != mAccuracy) {
			mAccuracy = location.getAccuracy();
			if(mGPSAccuracyListener != null) {
				mGPSAccuracyListener.onGPSAccuracyChanged(mAccuracy);
			}
		}
		if(mPreviousLocations != null) {
			synchronized(mPreviousLocations) {
				int locationCount = mPreviousLocations.size();
				// For example, with three fixes held, 3-(3-1) = 1 oldest fix is removed, and the
				// new one brings the count back to three.
				if(locationCount >= LOCATION_BUFFER_SIZE) {
					//keep only the latest LOCATION_BUFFER_SIZE - 1 fixes so that,
					//with the new one added, the buffer holds LOCATION_BUFFER_SIZE fixes
					int numberToRemove = locationCount - (LOCATION_BUFFER_SIZE - 1);
					for(int i = 0; i < numberToRemove; i++) {
						mPreviousLocations.remove(0);
					}
				}
				mPreviousLocations.add(location);
				// locationCount is the size before the add, so the very first fix only seeds the
				// buffer and reports nothing.
				if(locationCount >= 1) {
					float deltaMetres = getDeltaMetersTravelled();
					mMetersTravelled += deltaMetres;
					float secondsPerMetre = calculateMetersPerSecond();
					// Inverts metres per second into seconds per metre; for example, a mean of 2.5
					// m/s gives 0.4.
					secondsPerMetre = 1f/secondsPerMetre;
					// Locking on the manager matches attach and detach, so the service cannot be
					// swapped midway through these sends.
					synchronized(this) {
						if(mMissionRunService != null) mMissionRunService.sendGPSUpdate(mMetersTravelled, secondsPerMetre, location);
						super.sendDistanceDeltaUpdate(deltaMetres);
						super.sendLocationUpdate(location);
					}
				}
			}
		}
	}

	/**
	 * Does nothing, but included as a callback for the LocationListener
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * Does nothing, but included as a callback for the LocationListener
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {}

	/**
	 * Does nothing, but included as a callback for the LocationListener
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
