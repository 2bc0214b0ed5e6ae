/*
 * Counts steps by finding the period of accelerometer motion. Each event is scaled to gravity
 * units, squared into a magnitude and written into a 256-slot ring buffer. analyse then searches
 * lags up to 60 samples for the dip in the mean squared difference that marks one period. Each
 * sample adds one over that period to a fractional total, and a Movement is published whenever the
 * whole count grows. start resets state and registers the listener, stop unregisters it, and pause
 * only suspends analysis.
 */
package com.dalralix.zombietracker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class StepCounter extends Tracker<Movement> implements SensorEventListener {

    public static final String TAG = "StepCounter";

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;

    // Suspends step analysis while paused; samples are still collected
    private boolean mPauseAnalysis;

    // The rate at which to acquire accelerometer data, in samples per second
    public static final int SAMPLE_RATE = 60;

    public static final int DEFAULT_SAMPLE_VALUE = 1;

    public static final int CORRELATION_LENGTH = 60;
    public static final int SAMPLE_COUNT = 256;

    public static final double MAX_DETECTABLE_PERIOD = 1.0; // seconds

    public static final int ANALYSIS_WINDOW_MIN = 0;
    public static final int ANALYSIS_WINDOW_MAX = CORRELATION_LENGTH;

    /**
     * Each sample is written at sample_pointer, which then moves down one slot and wraps. The
     * pointer therefore sits on the slot written next, and the slots above it run from newest to
     * older.
     */
    private double samples[] = new double[SAMPLE_COUNT];
    private int sample_pointer  = 0;

    private float stepCount;
    private boolean skipFirstEvent = true;

    public StepCounter(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void start() {
        skipFirstEvent = true;
        stepCount = 0f;

        sample_pointer = 0;
        for(int i=0; i<SAMPLE_COUNT; i++) {
            // A value of 1 matches the squared magnitude of a device at rest in gravity units, so
            // stale slots differ little from real samples.
            samples[i] = DEFAULT_SAMPLE_VALUE;
        }

        // Calculate the accelerometer acquisition rate in micro-seconds
        float interval_in_s = (1f/(float)SAMPLE_RATE);
        // 1/60 s is 16666.67 microseconds, truncated here to 16666.
        int interval_in_us = (int)(1e6f*interval_in_s);

        mSensorManager.registerListener(StepCounter.this, mAccelerometer, interval_in_us);
    }

    @Override
    public void pause() {
        mPauseAnalysis = true;
    }

    @Override
    public void resume() {
        mPauseAnalysis = false;
    }

    @Override
    public void stop() {
        mSensorManager.unregisterListener(StepCounter.this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // we don't handle accuracy changes
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (skipFirstEvent) {
            skipFirstEvent = false;
        } else {
            // (x+y+z)^0.5 = r, we don't bother with the outside bit
            // -ve for iOS compatibility (would cancel out anyway)
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            // Correction for iPhone
            x = accelerationAndroidToIphone(x);
            y = accelerationAndroidToIphone(y);
            z = accelerationAndroidToIphone(z);

            double sample = x*x + y*y + z*z;

            samples[sample_pointer] = sample;

            Log.i(TAG, "*** New bounce data, sample_pointer= " + sample_pointer + " sample value= " + sample + "Android (iPhone): x= " + event.values[0] + " (" + x + "), y= " + event.values[1] + " (" + y + "), z= " + event.values[2] + " (" + z +")");

            sample_pointer--;
            if (sample_pointer < 0) {
                sample_pointer = SAMPLE_COUNT-1;
            }

            // Skip analysis while paused
            if (!mPauseAnalysis) {
                // While paused, the buffer keeps filling, but the step total does not grow.
                analyse();
            }
        }
    }

    /**
     * Runs once per accepted sample. It scans lags 0 to 60, tracking the running maximum and the
     * first minimum after it. It stops at the first rise once that minimum is below half the
     * maximum, and takes the lag of that minimum as the period in samples.
     */
    public void analyse() {
        double running_max_value = 0;
        double minimum_value_after_max = 0;
        int t_first_minimum_after_max = 0;

        int t=ANALYSIS_WINDOW_MIN;

        while (t<=ANALYSIS_WINDOW_MAX) {
            double difference_value = difference(t);

            // Find maximum
            if (difference_value > running_max_value) {
                running_max_value = difference_value;
                minimum_value_after_max = difference_value;
            }

            // Find next minimum after maximum
            if (difference_value < minimum_value_after_max) {
                t_first_minimum_after_max = t;
                minimum_value_after_max = difference_value;
            } // Stop once the minimum is below half the maximum and values rise again
            else if ((difference_value > minimum_value_after_max) && (minimum_value_after_max < 0.5 * running_max_value)) {
                break;
            }

            t++;
        }

        // We have a realistic period (at least a quarter of a second)
        if ((1.0 / SAMPLE_RATE * t_first_minimum_after_max) >= 0.25) {
            // The bound needs a lag of about 15 samples or more at 60 per second. A lag of 0 fails
            // it, so the division below never sees zero.
            int oldStepCount = (int) stepCount;
            // Over one period the total gains one step: with a period of 30 samples, each call
            // adds 1/30, and after 30 calls the integer part rises by 1.
            stepCount = stepCount + (1f/(float)t_first_minimum_after_max);
            int newStepCount = (int) stepCount;
            if (newStepCount > oldStepCount) {
                Movement movement = new Movement(System.currentTimeMillis(), (newStepCount - oldStepCount));
                update(movement);
            }
        }
    }

    /**
     * Mean squared difference between 60 entries starting at sample_pointer and the entries t
     * slots further on, wrapping at 256. A small value means the signal repeats after t samples,
     * and lag 0 gives 0.
     */
    public double difference (int t) {
        double sumsquares = 0;

        // Depends on sample rate (60/sec 256 samples) and the time period we are looking at in seconds
        for (int i=0; i<CORRELATION_LENGTH; i++) {
            int x = sample_pointer + i;
            int xt = sample_pointer + i + t;

            // One subtraction suffices, since x reaches at most 255+59=314 and xt at most
            // 255+59+60=374, both below 512.
            if (x >= SAMPLE_COUNT) {
                x = x - SAMPLE_COUNT;
            }

            if (xt >= SAMPLE_COUNT) {
                xt = xt - SAMPLE_COUNT;
            }

            double diff = (samples[x] - samples[xt]);
            // The int cast drops the fraction, so differences under 1 count as zero.
            diff = (int) Math.abs(diff);
            sumsquares = sumsquares + (diff*diff);
        }
        double d = sumsquares/CORRELATION_LENGTH;

        return d;
    }

    /**
     * Divides by standard gravity and flips the sign, so 9.80665 m/s² becomes -1.
     */
    public float accelerationAndroidToIphone(float accelerationMetric) {
        return (accelerationMetric / SensorManager.GRAVITY_EARTH) * -1;
    }
}
