/*
 * Abstract base for persisted events, keeping a generated id, an event type and a time. upgrade
 * turns a generic event into its specific subclass by passing it to that subclass's copy
 * constructor, chosen by eventtype after a cast to RunEvent or MissionEvent. assertEventType lets
 * callers check the type before treating an event as a given kind.
 */
package com.dalralix.zombiesrun.orm.models.base;

import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun.orm.models.events.RadioEvent;
import com.dalralix.zombiesrun.orm.models.events.SceneStartedEvent;

import java.util.Date;

// The Event class is just a superclass of all other, specific events
@SuppressWarnings("unused")
public abstract class Event extends BaseModel {
	
	/**
	 * Stored by ordinal through ENUM_INTEGER, so inserting or reordering constants changes what
	 * existing rows decode to.
	 */
	public enum EventType { // event type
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

	private static final String TAG = "Event";

	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	protected Event.EventType eventtype;

	@DatabaseField
	Date time;


	protected Event() {
	}
	protected Event(EventType eventtype) {
		this.eventtype = eventtype;
	}

	public EventType getEventType() {
		return this.eventtype;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	// copy constructor
	public Event(Event clone) {
		// Copies the id too, so the subclass object keeps the same row identity as its source.
		this.id = clone.id;
		this.time = clone.time;
		this.eventtype = clone.eventtype;
	}
	
	/* This static method constructs a subtype from basic Event object */
	public static Event upgrade(Event from) {
		// A null eventtype makes this switch throw NullPointerException. Each cast must match the
		// object's real class, for example a CHASE event that is not a RunEvent throws
		// ClassCastException.
		switch (from.eventtype) {
			case CHASE:
				from = new ChaseEvent((RunEvent) from);
				break;
			case ITEMSLOST:
				from = new ItemsLostEvent((RunEvent) from);
				break;
			case RADIO:
				from = new RadioEvent((RunEvent) from);
				break;
			case MISSIONPAUSED:
				from = new MissionPausedEvent((MissionEvent) from);
				break;
			case SCENESTARTED:
				from = new SceneStartedEvent((MissionEvent) from);
				break;
			case ITEMSCOLLECTED:
				from = new ItemsCollectedEvent((MissionEvent) from);
				break;
			case ARTEFACTCOLLECTED:
				from = new ArtefactCollectedEvent((MissionEvent) from);
				break;
			case NEWTRACK:
				from = new NewTrackEvent((RunEvent) from);
				break;

			// NULL, BREAK and USER land here and the original object is returned unchanged.
			default:
				Log.e(TAG, "Event.upgrade() could not recognise event with type " + from.eventtype.toString());
				break;
		}
		return from;
		
	}
	
	/* throws if this event is not of the expected type */
	public void assertEventType(final EventType expectedType) {
		if (eventtype != expectedType)
			throw new RuntimeException("Event " + toString() + " expected to be " + expectedType.toString());
	}


	/* useful for debug*/
	public String toString() {
		// Uses the runtime class name, so upgraded events show their subclass.
		StringBuilder builder = new StringBuilder(getClass().getName());
		
		builder		.append(":")
				    .append("id=").append(id)	
					.append(",").append("eventtype=").append(eventtype)
					.append(",").append("time=").append(time)					
					;
		return builder.toString();
	}

}
