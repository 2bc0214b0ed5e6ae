/*
 * Simulates movement at a fixed rate: each tick while RUNNING adds mSpeed to a running total,
 * reports the total and speed to the attached mission service if there is one, and passes mSpeed
 * as the delta to every registered distance listener. The caller decides how often tick runs,
 * since the class has no timer of its own. start zeroes the total and enters RUNNING, pause
 * freezes the total, and stop leaves IDLE.
 */
package com.dalralix.zombiesrun2.game.managers.tracking;

/**
 * A DistanceUpdateManager that provides updates based on a constant speed
 */
public class ConstantDistanceGenerator extends	DistanceUpdateManager {
	@SuppressWarnings("unused")
	private static final boolean debugLog = false;
	@SuppressWarnings("unused")
	private static final String TAG = "ConstantDistanceGenerator";

	private float mSpeed = 0f;
	private float mTotalDistance = 0f;
    private STATE mState;
    
    public enum STATE {
    	IDLE,
    	RUNNING,
    	PAUSED
    }
	
	/**
	 * @param speed the distance added on each tick
	 */
	public ConstantDistanceGenerator(float speed) {
		this.mSpeed = speed;
        this.reset();
        this.setState(STATE.IDLE);
	}
	
    /**
     * Resets the manager to its initial state
     */
    private void reset() {
    	mTotalDistance = 0f;
    }
    
    /**
     * Starts distance updates
     */
    public void start() {
        reset();
        this.resume();
    }
    
    public void pause() {
    	this.setState(STATE.PAUSED);
    }
    
    public void resume() {
    	this.setState(STATE.RUNNING);
    }
    
    /**
     * stop passes through PAUSED and ends in IDLE, so isPaused returns false after a stop.
     */
    public void stop() {
    	this.pause();
    	this.setState(STATE.IDLE);
    }
    
	/**
	 * @see com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager#isPaused()
	 */
	@Override
	public boolean isPaused() {
		return this.getState() == STATE.PAUSED;
	}
    
    private void setState(STATE newState) {
    	if(this.mState != newState) this.mState = newState;
    }
    
    public STATE getState() {
    	return this.mState;
    }
	
	public void tick() {
		if(this.getState() == STATE.RUNNING) {
			// For example, with speed 2.5 and three running ticks, the total reaches 7.5 and each
			// listener receives 2.5 three times.
			this.mTotalDistance += mSpeed;
			if(mMissionRunService != null) {
				mMissionRunService.sendConstantSpeedUpdate(mTotalDistance, mSpeed);
			}
			for(DistanceUpdateListener distanceUpdateListener : this.mDistanceUpdateListeners) {
				distanceUpdateListener.onDistanceDeltaUpdate(this.mSpeed);
			}
		}
	}
}
