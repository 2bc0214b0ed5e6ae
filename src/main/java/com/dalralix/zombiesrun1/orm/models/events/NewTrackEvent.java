/*
 * Run event of type NEWTRACK that stores a track name in string1 and its artist name in string2. A
 * second constructor builds it from a generic RunEvent.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.RunEvent;

public class NewTrackEvent extends RunEvent {

	private final static EventType EVENT_TYPE = EventType.NEWTRACK;
	
	public NewTrackEvent() {
		super(EVENT_TYPE);
		
	}
	public NewTrackEvent(RunEvent t) {
		super(t, EVENT_TYPE);	
	}
	
	public String getTrackName(){
		return this.string1;
	}
	
	public void setTrackName(String trackName){
		this.string1 = trackName;
	}
	
	public String getArtistName(){
		return this.string2;
	}
	
	public void setArtistName(String artistName){
		this.string2 = artistName;
	}
	
}
