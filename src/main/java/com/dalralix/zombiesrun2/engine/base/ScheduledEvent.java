/*
 * Holds one scheduled trigger: its event type, the clock it is measured on, the time index at
 * which it fires, and the ScheduleManager whose triggerEvent receives it. ScheduleManager sorts
 * events by clockTimeIndex and compares that index with its wall clock or its internal clock, as
 * clockType selects.
 */
package com.dalralix.zombiesrun2.engine.base;

public class ScheduledEvent
{
	// Debug
	private final static String TAG = "ScheduleEvent";
	
	public enum EventType
	{
		SCRIPTED_PICKUP,
		SCRITPED_CHASE
	}

	private EventType eventType;
	/**
	 * WALL_CLOCK fires against the engine's accumulated time, SCHEDULE_MANAGER_CLOCK against the
	 * owning manager's resettable internal clock.
	 */
	public enum ClockType
    {
        WALL_CLOCK,
        SCHEDULE_MANAGER_CLOCK
    }
	
    private double clockTimeIndex;                  // time at which the event triggers, on the event's clock
    private ScheduleManager owner;                  // where did this event originate from... 
	private ClockType clockType;
    private Object parameter;                       // for scalar and other types           
    
	/**
	 * parameter is not set here and stays null until setParameter is called.
	 */
	public ScheduledEvent(EventType type, ClockType clockType, double clockTimeIndex, ScheduleManager owner )
	{
		this.eventType = type;
		this.clockTimeIndex = clockTimeIndex;
		this.owner = owner;
		this.clockType = clockType;
	}

	public EventType getType()
	{
		return eventType;
	}

	public double getClockTimeIndex()
	{
		return clockTimeIndex;
	}
	
	public void setParameter( Object parameter )
	{
		this.parameter = parameter;
	}
	
	public Object getParameter()
	{
		return parameter;
	}

	public ScheduleManager getOwner()
	{
		return owner;
	}
	
	public ClockType getClockType()
	{
		return clockType;
	}

	@Override
	public String toString()
	{
        // Leaves out the owner and the parameter.
        String debugString = "";
        debugString += "ScheduleEvent" + " - { ";
        debugString += "eventType" + ": " + eventType.toString();
        debugString += ", clockTimeIndex" + ": " + clockTimeIndex;
        debugString += ", clockType" + ": " + clockType;
        debugString += " }";

        return debugString;
	}
}
