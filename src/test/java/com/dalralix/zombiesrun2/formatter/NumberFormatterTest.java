/*
 * Checks the strings PropertyStatisticDescriptor.formatValue gives for durations, distances, paces
 * and counts under Robolectric. NumberFormatProvider's dictionary is loaded before each test. The
 * reduction method picks the duration style: AVERAGE gives a clock reading and SUM gives days,
 * hours and minutes. The "distanceUnits" preference switches distance and pace from kilometres,
 * used when it is unset, to miles.
 */
package com.dalralix.zombiesrun2.formatter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.dalralix.zombiesrun2.data.statistics.PropertyStatisticDescriptor;
import com.dalralix.zombiesrun2.data.statistics.Statistics.PROPERTIES;
import com.dalralix.zombiesrun2.data.statistics.Statistics.REDUCTION_METHOD;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Count;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Distance;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.TimeInterval;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Statistics are written with the styles the app defines and the bundled format dictionary. */
@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadDictionary() {
        // Loaded before every test, because formatValue formats through this dictionary.
        NumberFormatProvider.INSTANCE.load(app);
    }

    private String format(PROPERTIES property, REDUCTION_METHOD method, DimensionedNumber n) {
        return new PropertyStatisticDescriptor(property, method, app).formatValue(n);
    }

    private void setUnits(String units) {
        // commit() writes synchronously, so the next formatValue call already sees the new units.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("distanceUnits", units).commit();
    }

    @Test
    public void timeIsSplitGreedilyWithMinutesAlwaysShown() {
        // 3725 s is 1 h 2 min 5 s, giving "1:02:05". 65 s has no hour, so the hour field is
        // dropped ("1:05"). 5 s keeps the zero minutes ("0:05").
        assertEquals("1:02:05", format(PROPERTIES.DURATION, REDUCTION_METHOD.AVERAGE, new TimeInterval(3725.0)));
        assertEquals("1:05", format(PROPERTIES.DURATION, REDUCTION_METHOD.AVERAGE, new TimeInterval(65.0)));
        assertEquals("0:05", format(PROPERTIES.DURATION, REDUCTION_METHOD.AVERAGE, new TimeInterval(5.0)));
    }

    @Test
    public void summedTimeIsDaysHoursMinutesWithHoursAlwaysShown() {
        // 90120 s = 86400 + 3600 + 120, giving "1d 1h 2m". 1800 s drops the zero days but keeps
        // "0h".
        assertEquals("1d 1h 2m", format(PROPERTIES.DURATION, REDUCTION_METHOD.SUM, new TimeInterval(90120.0)));
        assertEquals("0h 30m", format(PROPERTIES.DURATION, REDUCTION_METHOD.SUM, new TimeInterval(1800.0)));
    }

    @Test
    public void distanceFollowsTheUnitsSetting() {
        PropertyStatisticDescriptor descriptor = new PropertyStatisticDescriptor(PROPERTIES.DISTANCE, REDUCTION_METHOD.SUM, app);
        // 8046.72 m is 8.04672 km, which rounds to "8.05 km". It is also exactly 5 × 1609.344 m,
        // so in miles it reads "5.00 mi".
        assertEquals("8.05 km", descriptor.formatValue(new Distance(8046.72)));
        setUnits("miles");
        // This descriptor was built before the units changed and still switches to miles, so the
        // units are read when formatting, not when the descriptor is built.
        assertEquals("5.00 mi", descriptor.formatValue(new Distance(8046.72)));
    }

    @Test
    public void paceIsTimePerChosenUnit() {
        // Read as seconds per metre, 0.3 × 1000 = 300 s a kilometre, giving "5:00". Per mile it is
        // 0.3 × 1609.344 ≈ 482.8 s, which rounds to "8:03".
        assertEquals("5:00", format(PROPERTIES.PACE, REDUCTION_METHOD.AVERAGE, new Pace(0.3)));
        setUnits("miles");
        assertEquals("8:03", format(PROPERTIES.PACE, REDUCTION_METHOD.AVERAGE, new Pace(0.3)));
    }

    @Test
    public void countIsPlainAndNonFiniteIsDash() {
        assertEquals("12", format(PROPERTIES.SUPPLIES_AWARDED, REDUCTION_METHOD.SUM, new Count(12.0)));
        // A NaN value is written as a single dash whatever the property.
        assertEquals("-", format(PROPERTIES.DISTANCE, REDUCTION_METHOD.AVERAGE, new Distance(Double.NaN)));
    }
}
