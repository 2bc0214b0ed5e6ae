/*
 * Run event of type CHASE whose accessors map chase data onto inherited generic slots. The escape
 * distance goes in float1, distance travelled in float2, zombie speed in float3, lag in float4,
 * the escaped flag in boolean1 and the end time in date1.
 */
package com.dalralix.zombiesrun1.orm.models.events;

import com.dalralix.zombiesrun1.orm.models.RunEvent;

import java.util.Date;

public class ChaseEvent extends RunEvent {
	private final static EventType EVENT_TYPE = EventType.CHASE;
	private float currentZombieLag;
	
	public ChaseEvent() {
		super(EVENT_TYPE);
	}

	public ChaseEvent(RunEvent t) {
		super(t, EVENT_TYPE);
	}

	public float getDistanceToEscape() {
		return this.float1;
	}

	public void setDistanceToEscape(float distanceToEscape) {
		this.float1 = distanceToEscape;
	}


	public float getDistanceTravelled() {
		return this.float2;
	}

	public void setDistanceTravelled(float distanceTravelled) {
		this.float2 = distanceTravelled;
	}

	public boolean getEscaped() {
		return this.boolean1;
	}

	public void setEscaped(boolean escaped) {
		this.boolean1 = escaped;
	}

	public float getZombieSpeed() {
		return this.float3;
	}

	public void setZombieSpeed(float zombieSpeed) {
		this.float3 = zombieSpeed;
	}

	public Date getTimeEnded() {
		return this.date1;
	}

	public void setTimeEnded(Date timeEnded) {
		this.date1 = timeEnded;
	}
	
	public float getZombieLag() {
		return float4;
	}

	/**
	 * Sets both the float4 lag and the working copy, so getCurrentZombieLag starts from the same
	 * value. setCurrentZombieLag then changes only the copy.
	 */
	public void setZombieLag(float zombieLag) {
		this.float4 = zombieLag;
		this.currentZombieLag = zombieLag;
	}
	public float getCurrentZombieLag() {
		return this.currentZombieLag;
	}
	public void setCurrentZombieLag(float zombieLag) {
		this.currentZombieLag = zombieLag;
	}
}
