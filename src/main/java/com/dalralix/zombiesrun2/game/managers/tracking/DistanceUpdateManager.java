package com.dalralix.zombiesrun2.game.managers.tracking;

import android.location.Location;

import com.dalralix.zombiesrun2.game.MissionRunService;

import java.util.HashSet;

/**
 * An abstract class that is extended by all distance update managers
 */
public abstract class DistanceUpdateManager {
	@SuppressWarnings("unused")
	private static final boolean debugLog = false;
	@SuppressWarnings("unused")
	private static final String TAG = "DistanceUpdateManager";
	
	/**
	 * Swapped under the lock on this; subclasses read it inside synchronized(this) when reporting.
	 */
	protected MissionRunService mMissionRunService;
	/**
	 * Set semantics: registering the same listener twice keeps one entry, and the notification
	 * order is not defined.
	 */
	protected HashSet<DistanceUpdateListener> mDistanceUpdateListeners = new HashSet<DistanceUpdateListener>();
	protected HashSet<LocationUpdateListener> mLocationUpdateListeners = new HashSet<LocationUpdateListener>();

    /**
     * Attaches a MissionRunService so that the manager has a channel to facilitate the MissionRun's
     * distance tracking progress
     * @param missionRunService
     */
    public void attachMissionRunService(MissionRunService missionRunService) {
        synchronized(this) {
            this.mMissionRunService = missionRunService;
        }
    }
    
    /**
     * Detaches the MissionRunService.
     * This is necessary if the manager is not garbage collected
     */
    public void detachMissionRunService() {
        synchronized(this) {
            this.mMissionRunService = null;
        }
    }
    
    /**
     * Registers a DistanceUpdateListener with the DistanceManager
     * @param listener
     */
    public void registerDistanceUpdateListener(DistanceUpdateListener listener) {
    	mDistanceUpdateListeners.add(listener);
    }
    
    public void unregisterDistanceUpdateListener(DistanceUpdateListener listener) {
    	mDistanceUpdateListeners.remove(listener);
    }
    
    protected void sendDistanceDeltaUpdate(float distance) {
    	// Iterates the live set, so a listener must not register or unregister from inside its
    	// callback or the iteration throws ConcurrentModificationException.
    	for(DistanceUpdateListener distanceUpdateListener : mDistanceUpdateListeners) {
    		distanceUpdateListener.onDistanceDeltaUpdate(distance);
    	}
    }
    
    public abstract boolean isPaused();
    
    public void registerLocationUpdateListener(LocationUpdateListener listener) {
    	this.mLocationUpdateListeners.add(listener);
    }
    
    public void unregisterLocationUpdateListener(LocationUpdateListener listener) {
    	this.mLocationUpdateListeners.remove(listener);
    }
    
    protected void sendLocationUpdate(Location location) {
    	for(LocationUpdateListener locationUpdateListener : this.mLocationUpdateListeners) {
    		locationUpdateListener.onLocationUpdate(location);
    	}
    }
}
