/*
 * Runs a single zombie chase over a fixed 200 m stretch as a process-wide enum singleton that
 * moves from IDLE to RUNNING to FINISHED. startChase derives a zombie speed from the runner's
 * average speed and fills in the ChaseEvent. onDistanceUpdate adds the runner's metres to that
 * event. onTick, called repeatedly, compares those metres with the zombie's time-based position,
 * sends groan volume and announcements to the one registered listener, and finishes the chase. The
 * event and listener are shared state, so reset must return the engine to IDLE before another
 * startChase, or its assertion fails.
 */
package com.dalralix.zombiesrun2.game.mechanics.chase;

import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun2.DebugConstants;

import java.util.Date;

import junit.framework.Assert;

public enum ChaseEngine {

	INSTANCE;

	/**
	 * The zombie head start is split into 10 steps of 10 m each, and every step multiplies the
	 * groan volume by 0.9.
	 */
	private static final int GROAN_VOLUME_INCREMENTS = 10;
	private static final float GROAN_VOLUME_MULTIPLIER = 0.9f;

	public static final boolean DLOG_CHASE_STATS_TO_FILE = DebugConstants.DLOG_CHASE_STATS_TO_FILE;

	/**
	 * Runner distance that must pass between two onChaseAnnounce callbacks.
	 */
	private static final float METERS_BETWEEN_SPEECH = 70f;

	/**
	 * Metres the runner must cover to escape, and the distance that the required speed and
	 * required time are based on.
	 */
	public static final float START_TO_GATE = 200f;

	public static final float MIN_SPEED_REQUIRED = 2.0f;
	public static final float MAX_SPEED_REQUIRED = 8.0f;

	/**
	 * A chase still running after this many seconds ends as a timeout escape; this is checked
	 * before distance and capture.
	 */
	public static final long MAXIMUM_CHASE_SECONDS = 60l;

	/**
	 * Head start the zombies begin with, measured behind the runner's starting point.
	 */
	public static final float ZOMBIE_LAG_DIST = 100f;

	/**
	 * The required runner speed is the average speed scaled by this; for example, 2.5 m/s average
	 * gives 3.0 m/s.
	 */
	private static final float SPEED_MULTIPLIER = 1.2f;

	public static final String TAG = "ChaseEngine";

	public static final boolean DLOG = false;

	public static final boolean DLOG_CHASE_STATS = false;

	/**
	 * The event being chased, written in place; onTick and onDistanceUpdate ignore calls while it
	 * is null.
	 */
	private ChaseEvent currentChaseEvent;

	private Date lastTick;

	/**
	 * Wall time of the last onDistanceUpdate; capture is only decided within one second of it.
	 */
	private Date lastPositionUpdate;

	/**
	 * Runner distance at the last announcement.
	 */
	private float lastSpeechPosition;

	private float playerInitialSpeed;

	private float playerRequiredSpeed;

	private float requiredChaseSeconds;
	
	private float lastDistanceTravelled;

	private ChaseEngineListener listener;

	private STATES state = STATES.IDLE;

	public static final float DEBUG_MIN_SPEED_REQUIRED = 1.0f;

	// Constructor is private.
	private ChaseEngine() {

	}

	/**
	 * Returns to IDLE and clears the per-chase fields so that startChase's IDLE assertion passes;
	 * the listener stays registered.
	 */
	public void reset() {

		state = STATES.IDLE;
		currentChaseEvent = null;
		lastPositionUpdate = null;
		lastSpeechPosition = 0;
		playerInitialSpeed = 0;
		playerRequiredSpeed = 0;
		lastDistanceTravelled = 0;

	}

	public STATES getState() {
		return state;
	}

	public void setState(STATES state) {
		this.state = state;
	}

	public void registerListener(ChaseEngineListener _listener) {
		listener = _listener;
	}

	public void unregisterListener(ChaseEngineListener _listener) {
		if (listener == _listener) {
			// The listener is kept registered.
		}
	}

	/**
	 * With avgSpeed 2.5 the required speed is 3.0 m/s and the required time is 200 / 3.0 ≈ 66.7 s.
	 * The zombie start distance is 300 m, so the zombie speed is 300 / 66.7 = 4.5 m/s, and a
	 * runner holding 3.0 m/s reaches the gate with the zombies. A zero avgSpeed makes the required
	 * time infinite and the zombie speed zero.
	 */
	public void startChase(ChaseEvent e, float avgSpeed) {
		Assert.assertTrue("ChaseEngine state not IDLE", state == STATES.IDLE);

		float pRequiredSpeed = avgSpeed * SPEED_MULTIPLIER;
		float requiredChaseSecs = (ChaseEngine.START_TO_GATE / pRequiredSpeed);

		playerInitialSpeed = avgSpeed;
		playerRequiredSpeed = pRequiredSpeed;
		requiredChaseSeconds = requiredChaseSecs;

		float zombieLagDist = ChaseEngine.ZOMBIE_LAG_DIST;
		float zombieStartDist = ChaseEngine.START_TO_GATE + zombieLagDist;
		float zombieSpeed = zombieStartDist / requiredChaseSecs;

		String
				.format(
						"Zombies have spotted you! They're %.2f metres away and getting closer at %.2f metres per second.",
						zombieLagDist, zombieSpeed);

		// The passed event is reused and reset as a fresh chase; its own time is the start that
		// all later timing uses.
		currentChaseEvent = e;
		currentChaseEvent.setEscaped(false);
		currentChaseEvent.setDistanceToEscape(ChaseEngine.START_TO_GATE);
		currentChaseEvent.setDistanceTravelled(0);
		currentChaseEvent.setZombieSpeed(zombieSpeed);
		currentChaseEvent.setZombieLag(zombieLagDist);
		currentChaseEvent.setTimeEnded(null);
		lastTick = currentChaseEvent.getTime();

		setState(STATES.RUNNING);

		// Starting 200 m ahead caps at 10 steps, giving the quietest volume, 0.9^10 ≈ 0.35.
		float initialGroanVolume = calculateGroanVolume(ChaseEngine.START_TO_GATE);

		if (listener != null) {
			listener.onChaseStarted(currentChaseEvent, initialGroanVolume);
		}
	}

	public Date getStartTimeOfCurrentChase() {
		return (currentChaseEvent == null) ? null : currentChaseEvent.getTime();
	}

	/**
	 * Aborts only while an event exists and the chase has not finished; the event is marked not
	 * escaped.
	 */
	public void finishAndAbort() {
		if (state != STATES.FINISHED && currentChaseEvent != null) {
			finishChase(ChaseEngine.FINISH_STATES.ABORT);
		}
	}

	public void onTick() {
		if (state == STATES.RUNNING && currentChaseEvent != null) {

			Date now = new Date();

			if (lastTick != null) {
				float timeSinceLastTick = (now.getTime() - lastTick.getTime()) / 1000f;
			}

			lastTick = now;

			// Elapsed time comes from the event's start time, not from tick spacing, so missed
			// ticks do not change the zombie position.
			float timeChasedInSec = calculateChaseTimeMillisec() / 1000f;
			float metersChased = currentChaseEvent.getDistanceTravelled();

			float currentZombiePosition = calculateNewZombiePosition(timeChasedInSec);

			// A positive lag means the zombies are behind. At 20 s with zombie speed 4.5 m/s the
			// zombie is at 4.5 × 20 − 100 = −10 m, so a runner at 50 m has a 60 m lag.
			float currentZombieLag = metersChased - currentZombiePosition;

			currentChaseEvent.setCurrentZombieLag(currentZombieLag);

			if (listener != null) {
				float groanVolume = calculateGroanVolume(currentZombieLag);
				listener.onChaseGroanVolumeUpdate(groanVolume);
			}

			// Fires once more than 70 m have passed since the last announcement, and the mark
			// moves to the current distance; announcing at 70.5 m puts the next one past 140.5 m.
			if (metersChased - lastSpeechPosition > METERS_BETWEEN_SPEECH) {
				lastSpeechPosition = metersChased;

				if (listener != null) {
					listener.onChaseAnnounce();
				}

			}

			// Check if the player has escaped due to length of run
			if (timeChasedInSec > MAXIMUM_CHASE_SECONDS) {
				finishChase(ChaseEngine.FINISH_STATES.RUNNER_ESCAPED_TIMEOUT);
			} else if (currentChaseEvent.getDistanceTravelled() >= ChaseEngine.START_TO_GATE) {
				finishChase(ChaseEngine.FINISH_STATES.RUNNER_ESCAPED_DISTANCE);
			} else if (lastPositionUpdate != null
					&& (now.getTime() - lastPositionUpdate.getTime() < 1000f)
					&& (currentZombiePosition > currentChaseEvent
							.getDistanceTravelled()))
			{
				// Capture is only checked within one second of the last distance update and needs
				// the zombie strictly past the runner. Without updates the distance stops growing,
				// so the chase ends by timeout.
				finishChase(ChaseEngine.FINISH_STATES.RUNNER_CAUGHT);
			}
		}

		return;
	}

	/**
	 * Adds the runner's metres since the previous call to the event; returns false and ignores
	 * them unless a chase is running.
	 */
	public boolean onDistanceUpdate(float distanceChangedSinceTick,
			float currentSpeed) {
		boolean updateSuccess = false;

		// Do nothing if state isn't at running
		if (state == STATES.RUNNING && currentChaseEvent != null) {

			lastDistanceTravelled = currentChaseEvent.getDistanceTravelled();
			lastPositionUpdate = new Date();
			float newDistance = currentChaseEvent.getDistanceTravelled()
					+ distanceChangedSinceTick;
			currentChaseEvent.setDistanceTravelled(newDistance);

			updateSuccess = true;
		}

		return updateSuccess;
	}

	/**
	 * Both escape reasons mark the event escaped, while abort and capture mark it not escaped. The
	 * end time and FINISHED state are set before the listener is told, so the listener sees the
	 * final event.
	 */
	private void finishChase(FINISH_STATES s) {
		switch (s) {
		case ABORT:
			currentChaseEvent.setEscaped(false);
			break;
		case RUNNER_CAUGHT:
			currentChaseEvent.setEscaped(false);
			break;
		case RUNNER_ESCAPED_DISTANCE:
			currentChaseEvent.setEscaped(true);
			break;
		case RUNNER_ESCAPED_TIMEOUT:
			currentChaseEvent.setEscaped(true);
			break;
		}
		currentChaseEvent.setTimeEnded(new Date());
		setState(STATES.FINISHED);

		if (listener != null) {
			listener.onChaseFinished(s);
		}
	}

	private long calculateChaseTimeMillisec() {
		Date dateStarted = currentChaseEvent.getTime();
		Date now = new Date();
		long chaseTime = now.getTime() - dateStarted.getTime();

		return chaseTime;
	}

	/**
	 * Zombie position measured from the runner's start: speed times elapsed seconds, minus the 100
	 * m head start, so it begins at −100.
	 */
	private float calculateNewZombiePosition(float time) {
		float lag = currentChaseEvent.getZombieSpeed() * time;
		return lag - currentChaseEvent.getZombieLag();
	}

	/**
	 * Maps metres behind to 0.9 raised to (metres / 10), capped at 10 steps: 100 m or more gives
	 * about 0.35, 50 m gives 0.9^5 ≈ 0.59, and 0 m gives 1.
	 */
	private float calculateGroanVolume(float distanceBehind) {
		float incrementsAway;

		if (distanceBehind >= ZOMBIE_LAG_DIST) {
			incrementsAway = GROAN_VOLUME_INCREMENTS;
		} else {
			incrementsAway = distanceBehind
					/ (ZOMBIE_LAG_DIST / GROAN_VOLUME_INCREMENTS);
		}

		float volume = (float) Math.pow(GROAN_VOLUME_MULTIPLIER, incrementsAway);

		return volume;

	}

	/**
	 * Reason a chase ended, passed to onChaseFinished.
	 */
	public enum FINISH_STATES {
		RUNNER_ESCAPED_TIMEOUT, RUNNER_ESCAPED_DISTANCE, RUNNER_CAUGHT, ABORT
	}

	public enum STATES {
		IDLE, RUNNING, FINISHED
	}

}
