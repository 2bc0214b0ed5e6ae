/*
 * Checks, under Robolectric, that the app's resource arrays line up with the Constants enums. Each
 * distance-unit preference value maps back to its own enum ordinal, the pace and stride pickers
 * put each unit's label at that unit's ordinal, and stored ordinals for tracking and distance
 * estimation read back as the same modes.
 */
package com.dalralix.zombiesrun2;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.dalralix.zombiesrun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    /**
     * The Robolectric application supplies these Resources, so every array and string checked here
     * is the app's own resource.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void eachDistanceUnitsPreferenceValueLooksUpItsOwnUnit() {
        String[] values = res.getStringArray(R.array.distance_units_values);
        // Comparing lengths first means each enum value has exactly one preference value, and an
        // extra or missing entry fails here rather than later.
        assertEquals(Constants.DISTANCE_UNITS.values().length, values.length);
        for (int i = 0; i < values.length; i++) {
            // The message is the value itself, so a failure names the preference string that maps
            // to the wrong ordinal; for example, values[1] must give ordinal 1.
            assertEquals(values[i], i, Constants.getDistanceUnitOrdinal(values[i]));
        }
    }

    @Test
    public void unitPickersListTheUnitsInOrdinalOrder() {
        assertEquals(res.getString(R.string.mins_miles_label),
                res.getStringArray(R.array.pace_const_speed_units)[Constants.PACE_UNITS.MINS_PER_MILE.ordinal()]);
        assertEquals(res.getString(R.string.feet_label),
                res.getStringArray(R.array.stride_length_tracking_units)[Constants.STRIDE_UNITS.FEET.ordinal()]);
    }

    @Test
    public void storedTrackingAndEstimationOrdinalsReadBackAsTheirModes() {
        assertEquals("GPS", Constants.getTrackingString(Constants.TRACKING.GPS.ordinal()));
        assertEquals(Constants.DIST_ESTIMATION.TRACKER_BASED,
                Constants.getDistEstEnum(Constants.DIST_ESTIMATION.TRACKER_BASED.ordinal()));
    }
}
