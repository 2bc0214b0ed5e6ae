/*
 * Immutable record of new steps: a wall-clock timestamp in milliseconds and how many steps were
 * added.
 */
package com.dalralix.zombietracker;

public class Movement {

    private long mTimestamp;
    private int mSteps;

    public Movement(long timestamp, int steps) {
        mTimestamp = timestamp;
        mSteps = steps;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getSteps() {
        return mSteps;
    }
}
