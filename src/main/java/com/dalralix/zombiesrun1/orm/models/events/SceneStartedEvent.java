/*
 * Mission event of type SCENESTARTED that maps an audio-completed flag to boolean1, a code to
 * string1 and happened text to string2.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.MissionEvent;

public class SceneStartedEvent extends MissionEvent {
	private final static EventType EVENT_TYPE = EventType.SCENESTARTED;

	public SceneStartedEvent() {
		super(EVENT_TYPE);
	}
	public SceneStartedEvent(MissionEvent t) {
		super(t, EVENT_TYPE);
	}

	public boolean getAudioCompleted() {
		return this.boolean1;
	}
	
	public void setAudioCompleted(boolean b) {
		this.boolean1 = b;
	}

	public void setCode(String code) {
		this.string1 = code;
	}
	
	public String getCode() {
		return this.string1;
	}

	public void setHappenedText(String happenedText) {
		this.string2 = happenedText;
	}
	
	public String getHappenedText() {
		return this.string2;
	}

	/**
	 * The legacy sequence and slice are read-only views of int1 and int2, with no setters in this
	 * class.
	 */
	public int getLegacySeq() {
		return this.int1;
	}

	public int getLegacySlice() {
		return this.int2;
	}
}
