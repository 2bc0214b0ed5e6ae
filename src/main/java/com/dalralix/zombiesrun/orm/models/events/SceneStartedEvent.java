/*
 * Defines the mission event for a started scene, storing the audio-completed flag in boolean1, the
 * scene code in string1 and the happened text in string2, and exposing int1 and int2 as legacy
 * sequence and slice.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class SceneStartedEvent extends MissionEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.SCENESTARTED;

    public SceneStartedEvent() {
        super(EVENT_TYPE);
    }

    public SceneStartedEvent(MissionEvent missionEvent) {
        super(missionEvent, EVENT_TYPE);
    }

    public boolean getAudioCompleted() {
        return boolean1;
    }

    public void setAudioCompleted(final boolean audioCompleted) {
        boolean1 = audioCompleted;
    }

    public void setCode(final String code) {
        string1 = code;
    }

    public String getCode() {
        return string1;
    }

    public void setHappenedText(final String text) {
        string2 = text;
    }

    public String getHappenedText() {
        return string2;
    }

    /**
     * This class has no setters for int1 and int2, so these values can only come from state set
     * elsewhere in the event hierarchy.
     */
    public int getLegacySeq() {
        return int1;
    }

    public int getLegacySlice() {
        return int2;
    }
}
