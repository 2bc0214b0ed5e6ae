/*
 * Edits running pace as minutes, seconds and a per-km or per-mile unit. The constructor builds the
 * value lists and calls refreshUnitInputViews, which reads the saved unit and pace from
 * preferences and loads the pickers. Switching the unit picker goes through onValueChange to
 * refreshUnitValues, which converts the displayed pace to the other unit and snaps it to the
 * nearest value the new lists can show. saveValues stores seconds per km, snapped to the km grid,
 * in both branches, together with the chosen unit.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.utils.number.UnitConverter;

import java.util.ArrayList;

public class MovementValuePickerPace extends MovementValuePickerManager {
    private static final String TAG = "NumberPickerSpeed";
    private static final boolean DLOG_DIALOG = false;

    /**
     * Minute lists run from 2 to 37 for per-km pace (36 entries) and from 3 to 59 for per-mile
     * pace (57 entries), and the seconds list holds 00 to 59 for both units.
     */
    private String[] mPaceMajorValuesKM;
    private String[] mPaceMajorValuesMiles;
    private String[] mPaceMinorValues;

    public MovementValuePickerPace(Fragment fragment,
                                   NumberPicker major, NumberPicker minor, NumberPicker unit,
                                   TextView divider1, TextView divider2) {
        super(fragment, major, minor, unit, divider1, divider2);

        // The unit picker's index is used as a PACE_UNITS ordinal, so the order of this resource
        // array must match that enum, with index 0 as per km, as saveValues assumes.
        mUnitValues = fragment.getResources().getStringArray(R.array.pace_const_speed_units);
        mPaceMajorValuesKM = getPaceValues(true, Constants.PACE_UNITS.MINS_PER_KM);
        mPaceMajorValuesMiles = getPaceValues(true, Constants.PACE_UNITS.MINS_PER_MILE);
        mPaceMinorValues = getPaceValues(false, null);

        // Runs last, after the value lists exist, because it reads them to place the pickers.
        refreshUnitInputViews(false);
    }

    @Override
    public void saveValues() {
        // store as secs in preferences
        // user chooses km/mile, the value is always stored as secs per km

        int majorIndex = getNumberPicker(NUMBER_PICKER.MAJOR).getValue();
        int minorIndex = getNumberPicker(NUMBER_PICKER.MINOR).getValue();
        int unitIndex = getNumberPicker(NUMBER_PICKER.UNIT).getValue();

        // For example, picker indices 3 and 30 read 5 and 30; if that gives 330 seconds, the km
        // grid holds 330 exactly and the search returns it unchanged.
        if (unitIndex == 0) { // MINS_PER_KM
            float secPerKM = getSecondsValueFromPickerIndices(majorIndex, minorIndex, mPaceMajorValuesKM);
            int secPerKmRounded = UnitConverter.INSTANCE.roundUpToInt(secPerKM);
            int closestValue = getClosestPaceIndicesAndValue(secPerKmRounded, mPaceMajorValuesKM)[CLOSEST_VALUE];

            mSharedPrefEditor.putInt("pace_sec_per_km_key", closestValue);   // store the value most like the user input
            mSharedPrefEditor.putInt("pace_units", Constants.PACE_UNITS.MINS_PER_KM.ordinal());
        } else { // MINS_PER_MILE
            // Mile pace is converted to km pace and snapped to the km grid, and a converted value
            // below 120 or above 2279 seconds is clamped to the grid's first or last entry.
            int mins = Integer.parseInt(mPaceMajorValuesMiles[majorIndex]);
            int secs = Integer.parseInt(mPaceMinorValues[minorIndex]);
            int[] minsPerKM = UnitConverter.INSTANCE.minsMileToMinKm(mins, secs);
            float secPerKM = UnitConverter.INSTANCE.minsToSecs(minsPerKM[0], minsPerKM[1]);
            int secPerKmRounded = UnitConverter.INSTANCE.roundUpToInt(secPerKM);

            int closestValue = getClosestPaceIndicesAndValue(secPerKmRounded, mPaceMajorValuesKM)[CLOSEST_VALUE];

            mSharedPrefEditor.putInt("pace_sec_per_km_key", closestValue);   // always stored as metric
            mSharedPrefEditor.putInt("pace_units", Constants.PACE_UNITS.MINS_PER_MILE.ordinal());
        }

        // commit writes both keys together and blocks until the write is done.
        mSharedPrefEditor.commit();
    }


    @Override
    public void refreshUnitValues(int unit, boolean showConverted) {
        NumberPicker numPickMajor = getNumberPicker(NUMBER_PICKER.MAJOR);
        TextView divider1 = getDivider(DIVIDER.ONE);

        NumberPicker numPickMinor = getNumberPicker(NUMBER_PICKER.MINOR);
        TextView divider2 = getDivider(DIVIDER.TWO);

        if (unit == Constants.PACE_UNITS.MINS_PER_KM.ordinal()) {
            // convert current miles user input to km

            int defaultKmMajorValueIndex;
            int defaultKmMinorValueIndex;

            // When showConverted is set, the pickers still show the previous unit, so their
            // indices are read against the mile lists before conversion.
            if (showConverted) {
                // Get index of value displayed.
                int currentMilesMajorValueIndex = numPickMajor.getValue();
                int currentMilesMinorValueIndex = numPickMinor.getValue();

                int currentMilesMajorValue = Integer.parseInt(mPaceMajorValuesMiles[currentMilesMajorValueIndex]);
                int currentMilesMinorValue = Integer.parseInt(mPaceMinorValues[currentMilesMinorValueIndex]);

                int[] minsPerKM = UnitConverter.INSTANCE.minsMileToMinKm(currentMilesMajorValue, currentMilesMinorValue);
                float secPerKM = UnitConverter.INSTANCE.minsToSecs(minsPerKM[0], minsPerKM[1]);
                int secPerKmRounded = UnitConverter.INSTANCE.roundUpToInt(secPerKM);

                int[] closestIndicesMetric = getClosestPaceIndicesAndValue(secPerKmRounded, mPaceMajorValuesKM);
                defaultKmMajorValueIndex = closestIndicesMetric[CLOSEST_INDEX_MAJOR];
                defaultKmMinorValueIndex = closestIndicesMetric[CLOSEST_INDEX_MINOR];

            } else {
                // just display value from preferences
                int savedPaceValueSecsPerKM = mSharedPref.getInt("pace_sec_per_km_key", 360);
                int[] closestIndices = getClosestPaceIndicesAndValue(savedPaceValueSecsPerKM, mPaceMajorValuesKM);
                defaultKmMajorValueIndex = closestIndices[CLOSEST_INDEX_MAJOR];
                defaultKmMinorValueIndex = closestIndices[CLOSEST_INDEX_MINOR];
            }

            // If either index is -1, both are forced to -1 so configureNumberPicker selects
            // neither, and both pickers stay at index 0 rather than showing a half-matched pair.
            if ((defaultKmMajorValueIndex == -1) || (defaultKmMinorValueIndex == -1)) {
                Log.w(TAG, "-1 index found, override both indices");
                defaultKmMajorValueIndex = -1;
                defaultKmMinorValueIndex = -1;
            } else {
                Log.w(TAG, "Value picker will display: " + mPaceMajorValuesKM[defaultKmMajorValueIndex] + ", " + mPaceMinorValues[defaultKmMinorValueIndex]);
            }
            configureNumberPicker(numPickMajor, mPaceMajorValuesKM, defaultKmMajorValueIndex);
            configureNumberPicker(numPickMinor, mPaceMinorValues, defaultKmMinorValueIndex);

            // The colon sits between minutes and seconds, and the second divider is hidden but,
            // being INVISIBLE, still takes its space in the layout.
            divider1.setText(":");
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.INVISIBLE);

        } else {

            // convert current km user input to miles

            int defaultMilesMajorValueIndex;
            int defaultMilesMinorValueIndex;

            if (showConverted) {
                // Get index of value displayed.
                int currentKmMajorValueIndex = numPickMajor.getValue();
                int currentKmMinorValueIndex = numPickMinor.getValue();

                int currentKmMajorValue = Integer.parseInt(mPaceMajorValuesKM[currentKmMajorValueIndex]);
                int currentKmMinorValue = Integer.parseInt(mPaceMinorValues[currentKmMinorValueIndex]);
                int[] minsPerMile = UnitConverter.INSTANCE.minsKmTominsMile(currentKmMajorValue, currentKmMinorValue);
                float secPerMile = UnitConverter.INSTANCE.minsToSecs(minsPerMile[0], minsPerMile[1]);
                int secPerMileRounded = UnitConverter.INSTANCE.roundUpToInt(secPerMile);

                int[] closestIndicesImperial = getClosestPaceIndicesAndValue(secPerMileRounded, mPaceMajorValuesMiles);
                defaultMilesMajorValueIndex = closestIndicesImperial[CLOSEST_INDEX_MAJOR];
                defaultMilesMinorValueIndex = closestIndicesImperial[CLOSEST_INDEX_MINOR];
            } else {
                // This branch defaults to 580 seconds per km. The saved value is per km, so it is
                // split into minutes and seconds (580 into 9 and 40) and converted to per-mile
                // pace before the mile grid is searched.
                int savedPaceValueSecsPerKM = mSharedPref.getInt("pace_sec_per_km_key", 580);
                // convert to miles before trying to get closest value index
                int[] minsPerKM = new int[2];
                minsPerKM[0] = savedPaceValueSecsPerKM / 60;    // mins part of value
                minsPerKM[1] = savedPaceValueSecsPerKM % 60;    // secs part of value
                int[] minsPerMile = UnitConverter.INSTANCE.minsKmTominsMile(minsPerKM[0], minsPerKM[1]);
                float secsPerMile = UnitConverter.INSTANCE.minsToSecs(minsPerMile[0], minsPerMile[1]);
                int secsPerMileRounded = UnitConverter.INSTANCE.roundUpToInt(secsPerMile);

                int[] closestIndices = getClosestPaceIndicesAndValue(secsPerMileRounded, mPaceMajorValuesMiles);
                defaultMilesMajorValueIndex = closestIndices[CLOSEST_INDEX_MAJOR];
                defaultMilesMinorValueIndex = closestIndices[CLOSEST_INDEX_MINOR];
            }

            if ((defaultMilesMajorValueIndex == -1) || (defaultMilesMinorValueIndex == -1)) {
                Log.w(TAG, "-1 index found, override both indices");
                defaultMilesMajorValueIndex = -1;
                defaultMilesMinorValueIndex = -1;
            } else {
                Log.w(TAG, "Value picker will display: " + mPaceMajorValuesMiles[defaultMilesMajorValueIndex] + ", " + mPaceMinorValues[defaultMilesMinorValueIndex]);
            }
            configureNumberPicker(numPickMajor, mPaceMajorValuesMiles, defaultMilesMajorValueIndex);
            configureNumberPicker(numPickMinor, mPaceMinorValues, defaultMilesMinorValueIndex);
            divider1.setText(":");
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Any paceUnits other than MINS_PER_MILE, null included, gives the km minute range for a major
     * list, and for the seconds list paceUnits is ignored.
     */
    private String[] getPaceValues(boolean major, Constants.PACE_UNITS paceUnits) {
        int maxValueInclusive;
        int minValue;

        if (major) {
            if (paceUnits == Constants.PACE_UNITS.MINS_PER_MILE) {
                maxValueInclusive = 59;
                minValue = 3;
            } else {
                maxValueInclusive = 37;
                minValue = 2;
            }
        } else { // Seconds.
            maxValueInclusive = 59;
            minValue = 0;
        }

        // Seconds are shown with leading zeros, e.g. 4:05
        boolean addLeadingZeros = false;
        if (!major) {
            addLeadingZeros = true;
        }

        ArrayList<String> values = new ArrayList<String>();
        for (int i = minValue; i <= maxValueInclusive; i++) {
            String value;
            if (addLeadingZeros && i < 10) { //we need leading 0
                value = "0" + i;
            } else {
                value = Integer.toString(i);
            }

            values.add(value);
        }

        String[] itemsArray = new String[values.size()];
        itemsArray = values.toArray(itemsArray);
        return itemsArray;
    }

    /**
     * Walks each minutes-and-seconds pair in ascending order, computing minutes*60+seconds, and
     * keeps the pair with the smallest distance to the target. On a tie the earlier pair stays,
     * because only a strictly smaller distance replaces it. Returns {majorIndex, minorIndex,
     * seconds}, or -1 in all three when nothing was compared. Example in the km grid: for a target
     * of 100, the first pair, 2:00 (120), is the best match, and because it is past the target the
     * search stops there.
     */
    public int[] getClosestPaceIndicesAndValue(int wholeValueToFindSecs, String[] pickerMajorValuesToSearch) {
        int smallestDiff = Integer.MAX_VALUE;
        int closestMajorIndex = -1;
        int closestMinorIndex = -1;
        int closestWholeValue = -1;

        // values are ascending, so the search stops once the target has been passed
        search:
        for (int majorIndex = 0; majorIndex < pickerMajorValuesToSearch.length; majorIndex++) {
            for (int minorIndex = 0; minorIndex < mPaceMinorValues.length; minorIndex++) {
                // convert mins and secs to secs
                int secs = Integer.parseInt(pickerMajorValuesToSearch[majorIndex]) * 60 + Integer.parseInt(mPaceMinorValues[minorIndex]);

                int newDiff = Math.abs(secs - wholeValueToFindSecs);
                if (newDiff < smallestDiff) {
                    smallestDiff = newDiff;
                    closestMajorIndex = majorIndex;
                    closestMinorIndex = minorIndex;
                    closestWholeValue = secs;
                }

                // Checked after the best match is updated, so the first value past the target is
                // still considered before the search ends.
                if (secs > wholeValueToFindSecs) {
                    break search;
                }
            }

        }
        return new int[]{closestMajorIndex, closestMinorIndex, closestWholeValue};

    }

    @Override
    public void refreshUnitInputViews(boolean showConverted) {
        // The saved unit also serves as the unit picker's index, and per km is used when no unit
        // is saved.
        int preferredPaceUnit = mSharedPref.getInt("pace_units", Constants.PACE_UNITS.MINS_PER_KM.ordinal());

        refreshUnitValues(preferredPaceUnit, showConverted);

        NumberPicker numPickUnits = getNumberPicker(NUMBER_PICKER.UNIT);
        configureNumberPicker(numPickUnits, mUnitValues, preferredPaceUnit);
        numPickUnits.setOnValueChangedListener(this);

    }


    /**
     * Parses the minutes at majorIndex of the given list and the seconds at minorIndex of the
     * shared seconds list, then combines them through UnitConverter.minsToSecs.
     */
    private float getSecondsValueFromPickerIndices(int majorIndex, int minorIndex, String[] pickerMajorValues) {
        int majorValueAsMins = Integer.parseInt(pickerMajorValues[majorIndex]);
        int minorValueAsSecs = Integer.parseInt(mPaceMinorValues[minorIndex]);

        float totalValueAsSecs = UnitConverter.INSTANCE.minsToSecs(majorValueAsMins, minorValueAsSecs);
        return totalValueAsSecs;
    }
}
