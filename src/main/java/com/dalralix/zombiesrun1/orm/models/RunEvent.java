/*
 * Stores one event of a run as a row tied to its run record, with generic typed slots (four
 * floats, an int, two strings, a Boolean and a date) whose meaning is left to the event type held
 * by the Event base. Rows are inserted through the run event DAO in addSelfToDatabase, and the
 * copy constructor clones an event's slots under a new event type.
 */
package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.Event;

import java.util.Date;

@DatabaseTable
public class RunEvent extends Event {
    public static final String TAG = "RunEvent";

    @DatabaseField
    protected float float1;

    @DatabaseField
    protected float float2;

    @DatabaseField
    protected float float3;

    @DatabaseField
    protected float float4;

    @DatabaseField
    protected int int1;

    @DatabaseField
    protected String string1;

    @DatabaseField
    protected String string2;

    /**
     * This is a boxed Boolean, so unlike the float and int slots it can be stored as null.
     */
    @DatabaseField
    protected Boolean boolean1;

    @DatabaseField
    protected Date date1;

    /**
     * Required, so a RunEvent cannot be inserted until a run record is set.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    RunRecord runrecord;

    /**
     * Used by ORMLite when it reads rows back.
     */
    private RunEvent() {
    }

    protected RunEvent(EventType eventtype) {
        super(eventtype);
    }

    /**
     * Copies every payload slot but not runrecord, so the copy must be given a run record through
     * setRunRecord before it is saved.
     */
    public RunEvent(RunEvent event, EventType newEventType) {
        super(event);
        assertEventType(newEventType);
        float1 = event.float1;
        float2 = event.float2;
        float3 = event.float3;
        float4 = event.float4;
        int1 = event.int1;
        string1 = event.string1;
        string2 = event.string2;
        boolean1 = event.boolean1;
        date1 = event.date1;
    }

    public RunRecord getRunRecord() {
        return runrecord;
    }

    public void setRunRecord(RunRecord value) {
        runrecord = value;
    }

    @Override
    protected void addSelfToDatabase(DatabaseHelper helper) {
        helper.getRunEventDao().create(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("RunEvent");
        sb.append(":").append("float1=").append(float1);
        sb.append(",").append("float2=").append(float2);
        sb.append(",").append("float3=").append(float3);
        sb.append(",").append("float4=").append(float4);
        sb.append(",").append("int1=").append(int1);
        sb.append(",").append("string1=").append(string1);
        sb.append(",").append("boolean1=").append(boolean1);
        sb.append(",").append("date1=").append(date1);

        return sb.toString();
    }
}
