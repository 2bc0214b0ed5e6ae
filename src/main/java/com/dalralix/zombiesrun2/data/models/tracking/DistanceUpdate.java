/*
 * Pairs a distance reading with the millisecond timestamp it belongs to; both values are set once
 * in the constructor and only read afterwards.
 */
package com.dalralix.zombiesrun2.data.models.tracking;

public class DistanceUpdate {
    private float distance;
    private long timestampMillisecond;

    public DistanceUpdate(float distance, long timestampMillisecond) {
        this.distance = distance;
        this.timestampMillisecond = timestampMillisecond;
    }

    public float getDistance() {
        return distance;
    }

    public long getTimestampMillisecond() {
        return timestampMillisecond;
    }
}
