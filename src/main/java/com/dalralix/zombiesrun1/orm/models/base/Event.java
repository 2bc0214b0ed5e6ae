/*
 * Abstract timestamped event with a generated id, a time and an EventType stored as an integer.
 * Events sort by time through compareTo. upgrade turns a generic RunEvent or MissionEvent into the
 * typed subclass chosen by its eventtype, so accessors such as getZombieSpeed can be used on it.
 * The copy constructor carries the id, time and type across.
 */
package com.dalralix.zombiesrun1.orm.models.base;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.RadioEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;

import java.util.Date;

public abstract class Event extends BaseModel implements Comparable<Event>{

	private final static String TAG = "Event";
	
	@DatabaseField(generatedId=true)
	int id;

	@DatabaseField
	Date time;

	@DatabaseField(dataType=DataType.ENUM_INTEGER)
	protected EventType eventtype;	
	
	/** Events are ordered by time.**/
	public int compareTo(Event r2) {
		// Compares the Date values, so the earlier event sorts first. Both events need a non-null
		// time.
		return getTime().compareTo(r2.getTime());
	}

	/**
	 * Stored by ordinal through ENUM_INTEGER, so new constants belong at the end for saved rows to
	 * keep decoding to the same type.
	 */
	public enum EventType {
		NULL,
		CHASE,
		ITEMSLOST,
		RADIO,
		BREAK,
		MISSIONPAUSED,
		SCENESTARTED,
		ITEMSCOLLECTED,
		ARTEFACTCOLLECTED,
		NEWTRACK,
		USER
	}
	
	protected Event() {
		
	}
	
	protected Event(EventType eventtype) {
		this.eventtype = eventtype;
	}
	
	/**
	 * Copies only the base columns and leaves subclass fields to the subclass constructors.
	 */
	public Event(Event t) {
		this.id = t.id;
		this.time = t.time;
		
		this.eventtype = t.eventtype;
	}
	
	/**
	 * The event must already be the matching generic type: CHASE, ITEMSLOST, RADIO and NEWTRACK
	 * are cast to RunEvent, the rest to MissionEvent, and a mismatch throws ClassCastException.
	 * Types without a case (NULL, BREAK, USER) are logged and the same object is returned. Callers
	 * must use the return value, because the argument itself is not changed.
	 */
	public static Event upgrade(Event event) {
		switch (event.eventtype) {
			case CHASE:
				event = new ChaseEvent((RunEvent) event);
				break;
				
			case ITEMSLOST:
				event = new ItemsLostEvent((RunEvent) event);
				break;
				
			case RADIO:
				event = new RadioEvent((RunEvent) event);
				break;
				
			case ITEMSCOLLECTED:
				event = new ItemsCollectedEvent((MissionEvent) event);
				break;
				
			case ARTEFACTCOLLECTED:
				event = new ArtefactCollectedEvent((MissionEvent) event);
				break;
			
			case NEWTRACK:
				event = new NewTrackEvent((RunEvent) event);
				break;
			
			case MISSIONPAUSED:
				event = new MissionPausedEvent((MissionEvent) event);
				break;
				
			case SCENESTARTED:
				event = new SceneStartedEvent((MissionEvent) event);
				break;
				
			default:
				Log.e(TAG, "Event.upgrade() could not recognise event with type " + event.eventtype.toString());
		}
		
		return event;
	}
	
	public EventType getEventType() {
		return eventtype;
	}

	public Date getTime() {
		return time;
	}
	
	public void setTime(Date time) {
		this.time = time;
	}

	/** Event will throw RuntimeException if it is not of the expected type*/
	public void assertEventType(EventType expected) {
		// Identity comparison is exact for enum constants.
		if (!(eventtype == expected)) {
			throw new RuntimeException("Event " + toString() + " expected to be " + expected.toString());
		}
	}

	@Override
	public String toString() {
		// Starts with the runtime class name and gives, for example, <class
		// name>:id=3,eventtype=CHASE,time=<date>.
		StringBuilder sb = new StringBuilder(getClass().getName());
		sb.append(":");
		
		sb.append("id=").append(id);
		sb.append(",");
		sb.append("eventtype=").append(eventtype);
		sb.append(",");
		sb.append("time=").append(time);
		
	
		return sb.toString();
	}
}
