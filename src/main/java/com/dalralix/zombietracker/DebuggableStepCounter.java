/*
 * Publishes every raw accelerometer event on a separate signal before the step counter handles it,
 * including the first event the parent drops and events that arrive while analysis is paused.
 */
package com.dalralix.zombietracker;

import android.content.Context;
import android.hardware.SensorEvent;

import com.dalralix.coreutils.observable.Observable;
import com.dalralix.coreutils.observable.Source;

public class DebuggableStepCounter extends StepCounter {

    private Source<SensorEvent> mSource = new Source<SensorEvent>(null);

    public Observable<SensorEvent> getSensorSignal() {
        return mSource.getObservable();
    }

    public DebuggableStepCounter(Context context) {
        super(context);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mSource.getSink().put(event);
        super.onSensorChanged(event);
    }
}
