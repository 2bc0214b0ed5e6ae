/*
 * Defines the mission event for a pause, whose only extra value, the pause duration, lives in the
 * inherited float1 slot. Its constructors pass this fixed event type up to MissionEvent.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class MissionPausedEvent extends MissionEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.MISSIONPAUSED;

    public MissionPausedEvent() {
        super(EVENT_TYPE);
    }

    public MissionPausedEvent(MissionEvent missionEvent) {
        super(missionEvent, EVENT_TYPE);
    }

    public float getDuration() {
        return float1;
    }

    public void setDuration(final float duration) {
        float1 = duration;
    }
}
