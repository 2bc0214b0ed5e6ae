/*
 * Run event of type RADIO that records a sequence number in int1 and whether its audio completed
 * in boolean1. It is built fresh or from a generic RunEvent.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.RunEvent;

public class RadioEvent extends RunEvent {
	private final static EventType EVENT_TYPE = EventType.RADIO;

	public RadioEvent() {
		super(EVENT_TYPE);
	}

	public RadioEvent(RunEvent t) {
		super(t, EVENT_TYPE);
	}

	public boolean getAudioCompleted() {
		return this.boolean1;
	}

	public void setAudioCompleted(boolean audioCompleted) {
		this.boolean1 = audioCompleted;
	}
	
	public int getSeq() {
		return this.int1;
	}

	public void setSeq(int seq) {
		this.int1 = seq;
	}

}
