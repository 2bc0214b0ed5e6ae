/*
 * Supplies the fastest-pace statistic for display: the value shows the fastest run's pace over its
 * distance, and the title is looked up by a key that carries the user's distance unit.
 * getFormattedValue caches the run it fetches, and getNumericalValue and getDimensionedNumber read
 * that cache. They therefore need a prior getFormattedValue call for a report that has a fastest
 * run.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.formatter.NumberFormatter;
import com.dalralix.zombiesrun2.formatter.NumberFormatterData;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Distance;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensioned_numbers.Pace;

public class FastestPaceStatisticsDescriptor extends StatisticDescriptor {

    /**
     * Set on each getFormattedValue call; it stays null before the first call or when the report
     * has no fastest run.
     */
    Statistics mFastestRun = null;

    public FastestPaceStatisticsDescriptor(Context context) {
        mContext = context;
    }

    @Override
    public String getFormattedValue(ActivityReport activityReport) {
        // Fetched from the report passed each time, so a later report shows its own fastest run.
        mFastestRun = activityReport.getFastestRunStatistics();

        String value = "";
        // Without a fastest run the value is a single dash.
        if (mFastestRun == null) {
            value = "-";
        } else {
            Pace fastestPace = mFastestRun.getPace();
            Distance distance = mFastestRun.getDistance();

            // Pace and distance are formatted with the shared formatter, then placed into the
            // value_over_value format, pace first and distance second.
            NumberFormatter nf = getNumberFormatter();
            String fastestPaceString = nf.stringFromNumber(fastestPace);
            String distanceString = nf.stringFromNumber(distance);

            // The format data has the strings
            NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
            // Get the format from strings
            String format = data.getString("value_over_value");
            //Fill the placeholder
            value = String.format(format, fastestPaceString, distanceString);
        }
        return value;

    }

    /**
     * Pace in SI units of the run cached by the last getFormattedValue call.
     */
    @Override
    public Double getNumericalValue(ActivityReport activityReport) {
        return mFastestRun.getPace().getSIValue();
    }

    @Override
    protected String getTitleKey(Context context) {
        return "max_Pace_";
    }

    @Override
    public String getFormattedTitle(Context context) {
        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();

        String titleKey = getTitleKey(context);
        // Add format
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as kilometres. The stored string is mapped to a unit
        // ordinal, so a setting that maps to MILES turns the key into max_Pace_mi.
        String distanceUnits = sharedPreferences.getString("distanceUnits", "kilometres");
        int distanceUnitOrdinal = Constants.getDistanceUnitOrdinal(distanceUnits);
        Constants.DISTANCE_UNITS units = Constants.DISTANCE_UNITS.values()[distanceUnitOrdinal];
        switch (units) {
            case MILES:
                titleKey = titleKey + "mi";
                break;
            case KILOMETRES:
                titleKey = titleKey + "km";
                break;
            // Any other unit is logged and falls back to the kilometre key.
            default:
                Log.e("StatisticDescriptor", "Unrecognised units: " + units);
                titleKey = titleKey + "km";
        }

        return data.getString(titleKey);
    }

    /**
     * Returns the cached run's pace, under the same precondition as getNumericalValue.
     */
    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport activityReport) {
        return mFastestRun.getPace();
    }

    /**
     * No sentence form and no graph are offered for this statistic.
     */
    @Override
    public String getFormattedSentence(Context context, ActivityReport activityReport) {
        return null;
    }

    @Override
    public boolean isGraphingEnabled() {
        return false;
    }

}
