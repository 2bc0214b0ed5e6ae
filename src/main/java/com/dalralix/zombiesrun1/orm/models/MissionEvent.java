/*
 * Records an event that belongs to a mission and is stored with ORMLite through the Event base
 * class. Each event must point to a MissionRecord and carries generic columns: four floats, two
 * ints, two strings, a boolean and a date. This class gives those columns no fixed meaning. The
 * copy constructor reuses all of these values under a different event type.
 */
package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.Event;

import java.util.Date;

@DatabaseTable
public class MissionEvent extends Event {

    /**
     * Required foreign key, so missionrecord must be set before the event is inserted.
     */
    @DatabaseField(canBeNull = false, foreign = true) MissionRecord missionrecord;
    @DatabaseField protected float float1;
    @DatabaseField protected float float2;
    @DatabaseField protected float float3;
    @DatabaseField protected float float4;
    @DatabaseField protected int int1;
    @DatabaseField protected int int2;
    @DatabaseField protected String string1;
    @DatabaseField protected String string2;
    /**
     * Boxed so it can be stored as null; the primitive columns default to 0 when never set.
     */
    @DatabaseField protected Boolean boolean1;
    @DatabaseField protected Date date1;

    /**
     * ORMLite can reach this private constructor by reflection; other code must supply an event
     * type.
     */
    private MissionEvent() {
        // Empty constructor needed by ORMLite
    }

    /**
     * Protected, so only subclasses and this package can create an event with a chosen type.
     */
    protected MissionEvent(Event.EventType eventtype) {
        super(eventtype);
    }

    /**
     * Copies the mission record and the data columns from another event under a new event type.
     */
    public MissionEvent(MissionEvent other, Event.EventType newEventType) {
        super(other);

        assertEventType(newEventType);

        // Copies references, so the MissionRecord and the mutable Date in date1 are shared with
        // other; changing one event's date object also changes the other's.
        this.missionrecord = other.missionrecord;
        this.float1 = other.float1;
        this.float2 = other.float2;
        this.float3 = other.float3;
        this.float4 = other.float4;
        this.int1 = other.int1;
        this.int2 = other.int2;
        this.string1 = other.string1;
        this.string2 = other.string2;
        this.boolean1 = other.boolean1;
        this.date1 = other.date1;
    }

    public MissionRecord getMissionRecord() {
        return missionrecord;
    }

    public void setMissionRecord(MissionRecord value) {
        this.missionrecord = value;
    }

    @Override
    protected void addSelfToDatabase(DatabaseHelper helper) {
        // Always inserts a new row, even for an event copied from one already stored.
        helper.getMissionEventDao().create(this);
    }

    @Override
    public String toString() {
        // Lists only the data columns; it leaves out the mission record and the Event base fields.
        final StringBuilder sb = new StringBuilder("MissionEvent");
        sb.append(":").append("float1=").append(this.float1);
        sb.append(",").append("float2=").append(this.float2);
        sb.append(",").append("float3=").append(this.float3);
        sb.append(",").append("float4=").append(this.float4);
        sb.append(",").append("int1=").append(this.int1);
        sb.append(",").append("int2=").append(this.int2);
        sb.append(",").append("string1=").append(this.string1);
        sb.append(",").append("string2=").append(this.string2);
        sb.append(",").append("boolean1=").append(this.boolean1);
        sb.append(",").append("date1=").append(this.date1);
        return sb.toString();
    }
}
