/*
 * Implements NumberPicker's value-change callback. The constructor takes a fragment with type and
 * value pickers, and the setter takes one interval training activity. None of the constructor,
 * setter or callback bodies contain statements.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Fragment;
import android.widget.NumberPicker;

import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;

public class IntervalActivityDialogManager implements NumberPicker.OnValueChangeListener {

    public IntervalActivityDialogManager(Fragment intervalWorkoutDetailFragment, NumberPicker typeSelector, NumberPicker valueSelector) {

    }

    public void setIntervalActivity(IntervalTrainingActivity activity) {

    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }

}
