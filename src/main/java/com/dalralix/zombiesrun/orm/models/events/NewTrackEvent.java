/*
 * Defines the run event for a new music track, storing the track name in the inherited string1
 * slot and the artist name in string2. Its constructors pass this fixed event type up to RunEvent.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

public class NewTrackEvent extends RunEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.NEWTRACK;

    public NewTrackEvent() {
        super(EVENT_TYPE);
    }

    public NewTrackEvent(RunEvent runEvent) {
        super(runEvent, EVENT_TYPE);
    }

    public String getTrackName() {
        return string1;
    }

    public void setTrackName(final String trackName) {
        string1 = trackName;
    }

    public String getArtistName() {
        return string2;
    }

    public void setArtistName(final String artistName) {
        string2 = artistName;
    }
}
