/*
 * Runs one chase through the shared ChaseEngine singleton and relays its callbacks to the
 * ChaseManager that owns the task. beginTask registers this task as engine listener, creates a
 * fresh ChaseEvent, resets the engine and starts the chase with the speed captured at
 * construction. The engine then calls back to create the Groaner and announce the zombie's lag, to
 * repeat that announcement and to adjust the groan volume. On finish the task unregisters, stores
 * the finish state, stops or plays the groan, and reports completion so the manager can act on the
 * state.
 */
package com.dalralix.zombiesrun2.game.managers.chase;

import android.util.Log;

import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.mechanics.chase.ChaseEngine;
import com.dalralix.zombiesrun2.game.mechanics.chase.ChaseEngineListener;
import com.dalralix.zombiesrun2.game.mechanics.chase.Groaner;

public class ChaseTask extends Task implements ChaseEngineListener {
	
	private static final boolean debugLog = false;
	private static final String TAG = "ChaseTask";

	private ChaseEngine.FINISH_STATES mFinishState;
	private ChaseEvent mChaseEvent;
	private float mPlayerSpeed;
	
	private Groaner mGroaner;

	public ChaseTask(float playerSpeedInLastSamplePeriod) {
		super(Task.TaskTypeId.CHASE_TASK, Task.QueueRule.ERROR_IF_QUEUED, Task.InhibitorRule.CANCEL_IF_INHIBITED);
		mPlayerSpeed = playerSpeedInLastSamplePeriod;
	}

	@Override
	public void purge() {
		mChaseEvent = null;
		mGroaner = null;
		super.purge();
	}

	public float getPlayerSpeed() {
		return mPlayerSpeed;
	}
	
	public ChaseEvent getChaseEvent() {
		return mChaseEvent;
	}
	
	public ChaseEngine.FINISH_STATES getFinishState() {
		return mFinishState;
	}

	@Override
	public boolean beginTask() {
		if (debugLog)
			Log.d(TAG, "beginTask() called");

		// Registered before the chase starts so the engine's callbacks for this chase reach this
		// task.
		ChaseEngine.INSTANCE.registerListener(this);
		mChaseEvent = new ChaseEvent();
		// Reset just before starting so nothing left from an earlier chase carries into this one.
		ChaseEngine.INSTANCE.reset();
		ChaseEngine.INSTANCE.startChase(mChaseEvent, mPlayerSpeed);
		
		super.didStart();
		return true;
	}

	@Override
	public void cancelTask() {
		if (debugLog)
			Log.d(TAG, "cancelTask() called");
		if (null != mGroaner)
			mGroaner.shutDown();
	}

	@Override
	public void pauseTask() {
		if (debugLog)
			Log.d(TAG, "pauseTask() called");
	}

	@Override
	public void resumeTask() {
		if (debugLog)
			Log.d(TAG, "resumeTask() called");
	}

	@Override
	public void skipTask() {
		if (debugLog)
			Log.d(TAG, "skipTask() called");
	}

	public boolean updateDistanceDelta(float deltaEstimatedDistanceTravelled,
			final float playerAverageSpeed) {
		
		boolean success = false;
		
		// Updates are refused unless the engine is RUNNING; the false result tells ChaseManager to
		// skip the chase event update.
		if (ChaseEngine.INSTANCE.getState() == ChaseEngine.STATES.RUNNING) {
			success = ChaseEngine.INSTANCE.onDistanceUpdate(deltaEstimatedDistanceTravelled, playerAverageSpeed);
		} else {
			Log.e(TAG, "ChaseEngine.INSTANCE.onDistanceUpdate() FAIL. " +
					"ChaseEngine is NOT running, so we cannot send it a distance update for a chase...");
		}
		return success;
	}

	@Override
	public void onChaseStarted(ChaseEvent chaseEvent, float initalGroanVolume) {
		if (debugLog)
			Log.d(TAG, "onChaseStarted()");
		
		// create a groaner...
		ChaseManager cm = (ChaseManager) manager;
		mGroaner = new Groaner(cm.getMissionRunService(), initalGroanVolume);
		
		// Announce the zombie's initial distance.
		cm.announceZombieDistance(mChaseEvent.getCurrentZombieLag());
	}

	@Override
	public void onChaseFinished(ChaseEngine.FINISH_STATES finishState) {
		if (debugLog)
			Log.d(TAG, "onChaseFinished()");
		
		ChaseEngine.INSTANCE.unregisterListener(this);
		// Stored before didFinish, because ChaseManager.taskDidFinish reads it through
		// getFinishState to choose the outcome.
		mFinishState = finishState;
		
		switch (mFinishState) {
			case RUNNER_CAUGHT:
				// on complete, this should play a caught noise and release AudioFocus
				mGroaner.playCaughtGroan((ChaseManager) manager);
				break;
				
			case RUNNER_ESCAPED_DISTANCE:
				// shut down now...
				if (debugLog)
					Log.d(TAG, "onChaseFinished() RUNNER_ESCAPED_DISTANCE");
				mGroaner.shutDown();
				break;
				
			case RUNNER_ESCAPED_TIMEOUT:
				// shut down now...
				if (debugLog)
					Log.d(TAG, "onChaseFinished() RUNNER_ESCAPED_TIMEOUT");
				mGroaner.shutDown();
				break;
		}

		
		super.didFinish();
	}
	
	@Override
	public void onChaseAnnounce() {
		if (debugLog)
			Log.d(TAG, "onChaseAnnounce()");
		
		ChaseManager cm = (ChaseManager) manager;
		cm.announceZombieDistance(mChaseEvent.getCurrentZombieLag());
	}
	
	@Override
	public void onChaseGroanVolumeUpdate(float volume) {
		if (debugLog)
			Log.d(TAG, "onChaseGroanVolumeUpdate() volume: " + volume);
		
		// The groaner exists only after onChaseStarted, so volume updates arriving before then are
		// ignored.
		if (null != mGroaner)
			mGroaner.setLoopVolume(volume);
	}
}
