/*
 * Keeps ScheduledEvents sorted by time index and, on each engine tick, hands every due event to
 * its owner's triggerEvent and then removes it. Besides the engine wall clock it keeps an internal
 * clock, advanced by the whole-number part of each tick's wall-clock delta and reset by
 * resetInternalClock. Events can therefore be timed from engine start or from a reset point.
 */
package com.dalralix.zombiesrun2.engine.base;

import android.util.Log;

import java.util.ArrayList;

// a ClockedManager that holds an ArrayList of ScheduledEvent objects, then processes them as time passes... 
public abstract class ScheduleManager extends ClockedManager
{
	// debug 
	private static final String TAG = "ScheduleManager";
	private static final boolean debugLog = false;
	private static final boolean debugLogTick = false;
	
	// members
	private ArrayList<ScheduledEvent> scheduledEvents = new ArrayList<ScheduledEvent>();
	/**
	 * Time counted since the last resetInternalClock, in the same units as the wall clock.
	 */
	private long internalClock = 0;
	/**
	 * Wall clock seen at the previous tick, truncated to a whole number.
	 */
	private long lastWallClock = 0;
	
	//==========================================================================================
	// Create / Destroy
	//==========================================================================================
	
	@Override
	public void purge() 
	{
		// Clears this class's state before the base purge nulls the queue and engine; the event
		// list is left null, so nothing can be scheduled afterwards.
		internalClock = 0;
		lastWallClock = 0;
		scheduledEvents.clear();
		scheduledEvents = null;
		
		super.purge();
	}

	//==========================================================================================
	// Core
	//==========================================================================================
	
	public void scheduleEvent( ScheduledEvent newScheduledEvent )
	{
		// Linear search for the first event with a strictly later index, so equal times go after
		// existing ones and keep their scheduling order; both clock types share this one ordering.
		// Example: with times 5, 10, 10 and 20, a new 10 stops at index 3.
		int scheduledEventsCount = scheduledEvents.size();
		int insertIndexPosition = 0;
		// loop scheduledEvents for insert point
		for( insertIndexPosition = 0; insertIndexPosition < scheduledEventsCount; insertIndexPosition++ )
		{
			ScheduledEvent scheduledEvent = scheduledEvents.get( insertIndexPosition );    	
			boolean insertHere = scheduledEvent.getClockTimeIndex() > newScheduledEvent.getClockTimeIndex(); 
			
			if( insertHere )
				break;
		}

		scheduledEvents.size(); 
		scheduledEvents.add( insertIndexPosition, newScheduledEvent );
	}
	
	/**
	 * Affects only SCHEDULE_MANAGER_CLOCK events, and those already scheduled now count from this
	 * point.
	 */
	public void resetInternalClock()
	{
		internalClock = 0;
	}
	
	public void cancelScheduledEvents()
	{
		scheduledEvents.clear();
	}
	
	@Override
	public void tick(double wallClock)
	{
		// update schedule manager clock
		int wallDeltaMillis = (int)(wallClock - lastWallClock);
		// Example: with the last wall clock at 10, a tick at 12.7 adds (int)2.7 = 2 and stores 12,
		// so a next tick at 13.5 adds (int)1.5 = 1.
		internalClock += wallDeltaMillis;
		lastWallClock = (long)wallClock;
		
		// loop this schedule event and check for time trigger...
		ArrayList<ScheduledEvent> eventsToTrigger = new ArrayList<ScheduledEvent>();
        
        // The whole list is scanned because it mixes both clock types. Due events are gathered
        // first and removed afterwards, since removing during this enhanced for would throw
        // ConcurrentModificationException.
        for (ScheduledEvent scheduledEvent : scheduledEvents) // for loop with enhanced for
        {
        	boolean triggerEvent = false;
        	
			// determine trigger event - clock dependent...
			switch( scheduledEvent.getClockType() )
			{
			case WALL_CLOCK: 
				triggerEvent = wallClock >= scheduledEvent.getClockTimeIndex();
				break;
			case SCHEDULE_MANAGER_CLOCK:
				triggerEvent = internalClock >= scheduledEvent.getClockTimeIndex();
				break;
			}
		
			// populate events to be triggered...
			if( triggerEvent )
			{
				eventsToTrigger.add( scheduledEvent );
			}
        }
        
        // trigger the events...
        if( !eventsToTrigger.isEmpty() )
        {
        	// Fired in list order, so by ascending time index. An event added by triggerEvent
        	// during this loop is not in eventsToTrigger and waits for a later tick, and the owner
        	// may be a ScheduleManager other than this one.
        	for (ScheduledEvent triggeredEvent : eventsToTrigger)
        	{       		
        		// trigger this event on the owner
        		triggeredEvent.getOwner().triggerEvent( triggeredEvent );
        		
        		// then delete this schedule event
        		scheduledEvents.remove( triggeredEvent );
        	}
        }
	}
	
	//==========================================================================================
	// Virtuals
	//==========================================================================================
	
	// subclasses must implement this - relays event back to subclass 
	public abstract void triggerEvent( ScheduledEvent triggeredEvent );
	
	//==========================================================================================
	// Debug
	//==========================================================================================
	
	public void debugPrintScheduleEvents()
	{
		// Only Integer parameters are printed; any other value, including null, shows as unknown.
		for( int i = 0; i < scheduledEvents.size(); i++ )
		{
			ScheduledEvent scheduledEvent = scheduledEvents.get(i);
			String debugLine = i + ") ";
			debugLine += "time= " + scheduledEvent.getClockTimeIndex() + ", "; 
			debugLine += "type= " + scheduledEvent.getType().toString() + ", ";
			debugLine += "parameter value= ";
			
			if( scheduledEvent.getParameter() instanceof Integer)
			{
				int paramVal  = ((Integer)scheduledEvent.getParameter()).intValue();
				debugLine += paramVal;
			}
			else
			{
				debugLine += "(unknown??)"; 
			}
			
			Log.i(TAG, debugLine );
		}
	}
}
