/*
 * Holds a sample count together with a speed in metres per second, both final and fixed at
 * construction.
 */
package com.dalralix.zombiesrun2.data.models.tracking;

public class SamplingResult {

    private final int mSize;
    private final float mMetresPerSecond;

    public SamplingResult(int size, float metresPerSecond) {
        this.mSize = size;
        this.mMetresPerSecond = metresPerSecond;
    }

    public int getSize() {
        return mSize;
    }

    public float getMetresPerSecond() {
        return mMetresPerSecond;
    }
}
