/*
 * Mission event of type MISSIONPAUSED whose only value, the pause duration, lives in the inherited
 * float1 slot.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.MissionEvent;

public class MissionPausedEvent extends MissionEvent {
	private final static EventType EVENT_TYPE = EventType.MISSIONPAUSED;

	public MissionPausedEvent() {
		super(EVENT_TYPE);
	}
	
	public MissionPausedEvent(MissionEvent t) {
		super(t, EVENT_TYPE);
	}

	public float getDuration() {
		return this.float1;
	}
	
	public void setDuration(float f) {
		this.float1 = f;
	}

}
