/*
 * Base for an editor of a movement value made of three NumberPickers (major part, minor part and
 * unit) with two divider labels between them. The constructor stores the pickers and dividers and
 * opens the default SharedPreferences with a single editor that subclasses reuse when saving.
 * Subclasses supply the value arrays and the refresh and save logic. This class reacts to unit
 * changes by calling refreshUnitValues, and configureNumberPicker loads an array into a picker and
 * selects a default index.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public abstract class MovementValuePickerManager implements NumberPicker.OnValueChangeListener {
    private static final String TAG = "NumberPicker";
    private static final boolean DLOG_DIALOG = false;

    protected Fragment mFragment;
    protected SharedPreferences mSharedPref;
    protected SharedPreferences.Editor mSharedPrefEditor;

    protected TextView mUnitDescription;
    protected View mUnitView;

    protected String[] mUnitValues; // min / km etc

    private NumberPicker mNumPickerMajor;
    private NumberPicker mNumPickerMinor;
    private NumberPicker mNumPickerUnit;

    private TextView mDivider1;
    private TextView mDivider2;

    /**
     * Positions in the three-element array a subclass search returns: major index, minor index,
     * and the whole matched value.
     */
    protected static final int CLOSEST_INDEX_MAJOR = 0;
    protected static final int CLOSEST_INDEX_MINOR = 1;
    protected static final int CLOSEST_VALUE = 2;

    protected enum NUMBER_PICKER {
        MAJOR, MINOR, UNIT
    }

    protected enum DIVIDER {
        ONE, TWO
    }

    public abstract void refreshUnitValues(int unit, boolean showConverted);

    public abstract void refreshUnitInputViews(boolean showConverted);

    public abstract void saveValues();

    public MovementValuePickerManager(Fragment fragment, NumberPicker major, NumberPicker minor, NumberPicker unit, TextView divider1, TextView divider2) {
        this.mSharedPref = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        this.mSharedPrefEditor = mSharedPref.edit();
        this.mFragment = fragment;

        this.mNumPickerMajor = major;
        this.mNumPickerMinor = minor;
        this.mNumPickerUnit = unit;
        this.mDivider1 = divider1;
        this.mDivider2 = divider2;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Only the unit picker triggers a refresh, and showConverted is passed as true so the
        // value now on screen is carried over into the new unit.
        if (picker == getNumberPicker(NUMBER_PICKER.UNIT)) {
            refreshUnitValues(newVal, true);
        }
    }

    protected NumberPicker getNumberPicker(NUMBER_PICKER numberPicker) {
        NumberPicker result = null;
        switch (numberPicker) {
            case MAJOR:
                result = mNumPickerMajor;
                break;
            case MINOR:
                result = mNumPickerMinor;
                break;
            case UNIT:
                result = mNumPickerUnit;
                break;
        }
        return result;
    }

    protected TextView getDivider(DIVIDER divider) {
        TextView result = null;
        switch (divider) {
            case ONE:
                result = mDivider1;
                break;
            case TWO:
                result = mDivider2;
                break;
        }
        return result;
    }

    protected void configureNumberPicker(NumberPicker numberPicker, String[] values, int defaultValueIndex) {
        // Wrapping is turned off first so that a picker reloaded with five or fewer values does
        // not keep wrapping from an earlier, longer list.
        numberPicker.setWrapSelectorWheel(false);

        // Reset the index to 0 before replacing the values.
        numberPicker.setValue(0);

        // Set values and selected value, cannot go out of bounds.
        numberPicker.setDisplayedValues(values);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(values.length - 1);
        // An out-of-range index such as -1 is skipped, which leaves the selection at index 0 from
        // the reset above.
        if ((defaultValueIndex >= numberPicker.getMinValue()) && (defaultValueIndex <= numberPicker.getMaxValue())) {
            numberPicker.setValue(defaultValueIndex);
        }

        // Wrap value spin if there are enough items to make it worthwhile.
        if (values.length > 5) {
            numberPicker.setWrapSelectorWheel(true);
        }

        // Remove focus from input views.
        numberPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}
