/*
 * Defines the mission event for a collected artefact, keeping the artefact code in the inherited
 * generic string1 slot. Both constructors pass this fixed event type up to MissionEvent, the
 * second together with an existing MissionEvent.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class ArtefactCollectedEvent extends MissionEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.ARTEFACTCOLLECTED;

    public ArtefactCollectedEvent() {
        super(EVENT_TYPE);
    }

    public ArtefactCollectedEvent(MissionEvent missionEvent) {
        super(missionEvent, EVENT_TYPE);
    }

    public String getArtefactCode() {
        return string1;
    }

    public void setArtefactCode(final String artefactCode) {
        string1 = artefactCode;
    }
}
