/*
 * Mission event of type ARTEFACTCOLLECTED that keeps the collected artefact's code in the
 * inherited string1 slot. A second constructor builds it from a generic MissionEvent.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.MissionEvent;

public class ArtefactCollectedEvent extends MissionEvent {
	private final static EventType EVENT_TYPE = EventType.ARTEFACTCOLLECTED;
	
	public ArtefactCollectedEvent() {
		super(EVENT_TYPE);
		
	}

	public ArtefactCollectedEvent(MissionEvent t) {
		super(t, EVENT_TYPE);
	}


	public String getArtefactCode() {
		return this.string1;
	}
	
	public void setArtefactCode(String artefactCode) {
		this.string1 = artefactCode;
	}

}
