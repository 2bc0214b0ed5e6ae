/*
 * Defines the chase run event by mapping chase data onto inherited generic slots: float1 to float4
 * hold distance to escape, distance travelled, zombie speed and zombie lag, boolean1 holds the
 * escaped flag and date1 the end time.
 */
package com.dalralix.zombiesrun.orm.models.events;

import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.base.Event;

import java.util.Date;

public class ChaseEvent extends RunEvent {

    private static final Event.EventType EVENT_TYPE = Event.EventType.CHASE;
    /**
     * Working lag kept only in this object, outside the generic slots; setZombieLag resets it,
     * while setCurrentZombieLag changes it without touching the stored float4 value.
     */
    private float currentZombieLag;

    public ChaseEvent() {
        super(EVENT_TYPE);
    }

    public ChaseEvent(RunEvent runEvent) {
        super(runEvent, EVENT_TYPE);
    }

    public float getDistanceToEscape() {
        return float1;
    }

    public void setDistanceToEscape(final float distanceToEscape) {
        float1 = distanceToEscape;
    }

    public float getDistanceTravelled() {
        return float2;
    }

    public void setDistanceTravelled(final float distanceTravelled) {
        float2 = distanceTravelled;
    }

    public boolean getEscaped() {
        return boolean1;
    }

    public void setEscaped(final boolean escaped) {
        boolean1 = escaped;
    }

    public float getZombieSpeed() {
        return float3;
    }

    public void setZombieSpeed(final float zombieSpeed) {
        float3 = zombieSpeed;
    }

    public Date getTimeEnded() {
        return date1;
    }

    public void setTimeEnded(final Date timeEnded) {
        date1 = timeEnded;
    }

    public float getZombieLag() {
        return float4;
    }

    public void setZombieLag(final float zombieLag) {
        float4 = zombieLag;
        // Keeps the working lag in step with the stored lag, so later setCurrentZombieLag calls
        // start from this value.
        this.currentZombieLag = zombieLag;
    }

    public float getCurrentZombieLag() {
        return currentZombieLag;
    }

    public void setCurrentZombieLag(final float zombieLag) {
        this.currentZombieLag = zombieLag;
    }
}
