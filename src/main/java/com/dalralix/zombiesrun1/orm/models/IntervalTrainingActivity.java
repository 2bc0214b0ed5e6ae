/*
 * Defines one step of an interval training workout, stored with ORMLite. The step type is kept as
 * its uppercase name string and turned back into a Type through the shared lookup map.
 * IntervalTrainingWorkout.setActivities sets each step's workout and position.
 */
package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;

import java.util.HashMap;

@DatabaseTable public class IntervalTrainingActivity extends BaseModel {


    @DatabaseField(generatedId = true) int id;
    @DatabaseField(canBeNull = false, foreign = true) IntervalTrainingWorkout workout;
    /**
     * Index of this step within its workout, counted from 0 by setActivities; the workout's
     * activity collection is ordered by this column.
     */
    @DatabaseField long position;
    @DatabaseField String type;
    @DatabaseField double duration;

    IntervalTrainingActivity() {
        // Empty constructor needed by ORMLite
    }

    public IntervalTrainingActivity(final Type type, final double duration) {
        // Stores the name rather than the enum, so the column holds text such as "JOG".
        this.type = type.getName();
        this.duration = duration;
    }


    public static enum Type {
        /**
         * Order values rank intensity. In isValidActivitySequence, a rise counts as a warmup and a
         * later fall as a cooldown; for WALK(0), JOG(1), WALK(0) the warmup is found at JOG and
         * the cooldown at the final WALK.
         */
        WALK("WALK", 0), JOG("JOG", 1), SPRINT("SPRINT", 2);

        private String mName;
        private int mOrderValue;
        /**
         * Shared by all callers and filled on the first call to getAllValues.
         */
        static HashMap<String, Type> allValues;

        // lazily builds the name-to-type lookup map
        public static HashMap<String, Type> getAllValues() {
            if (allValues == null) {
                allValues = new HashMap<>();
                allValues.put(Type.WALK.getName(), Type.WALK);
                allValues.put(Type.JOG.getName(), Type.JOG);
                allValues.put(Type.SPRINT.getName(), Type.SPRINT);
            }
            return allValues;
        }

        Type(String name, int order) {
            // always store the type name in uppercase
            mName = name.toUpperCase();
            mOrderValue = order;
        }

        public String getName() {
            return this.mName;
        }

        public int getOrderValue() {
            return mOrderValue;
        }

        /**
         * Compares names while ignoring case; a null argument throws a NullPointerException.
         */
        public boolean equals(Type other) {
            return mName.equalsIgnoreCase(other.getName());
        }
    }


    public Type getType() {
        // Returns null when the stored string is not one of the three uppercase names; for
        // example, a row holding "walk" gives null.
        return IntervalTrainingActivity.Type.getAllValues().get(this.type);
    }

    public IntervalTrainingWorkout getWorkout() {
        return workout;
    }

    public double getDuration() {
        return duration;
    }


    @Override
    public String toString() {
        String str = "";
        str += "Type: " + this.type.toString();
        str += ", Duration: " + (this.duration);

        return str;
    }


    /**
     * Used to add this activity to the DB
     * @param helper DB helper object
     */
    @Override
    protected void addSelfToDatabase(final DatabaseHelper helper) {
        helper.getIntervalTrainingActivityDao().create(this);
    }


    @Override
    public boolean equals(final Object obj) {
        // Equality depends only on id, so two activities not yet inserted both have id 0 and
        // compare equal; setActivities relies on this in its contains check.
        return (obj instanceof IntervalTrainingActivity && ((IntervalTrainingActivity)obj).id == this.id);
    }
}
