/*
 * Defines the radio run event, keeping the audio-completed flag in the inherited boolean1 slot and
 * a sequence number in int1. Its constructors pass this fixed event type up to RunEvent.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class RadioEvent extends RunEvent{

    private static final Event.EventType EVENT_TYPE = Event.EventType.RADIO;

    public RadioEvent() {
        super(EVENT_TYPE);
    }

    public RadioEvent(RunEvent runEvent) {
        super(runEvent, EVENT_TYPE);
    }

    public boolean getAudioCompleted() {
        return boolean1;
    }

    public void setAudioCompleted(final boolean audioCompleted) {
        boolean1 = audioCompleted;
    }

    public int getSeq() {
        return int1;
    }

    public void setSeq(final int seq) {
        int1 = seq;
    }
}
