/*
 * Callbacks from ChaseEngine: chase start with its initial groan volume, groan volume on each
 * tick, distance announcements, and the finish reason.
 */
package com.dalralix.zombiesrun2.game.mechanics.chase;

import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;

public interface ChaseEngineListener {

	public void onChaseStarted(ChaseEvent currentChaseEvent,
			float initialGroanVolume);

	public void onChaseFinished(ChaseEngine.FINISH_STATES state);

	public void onChaseGroanVolumeUpdate(float volume);

	public void onChaseAnnounce();

}
