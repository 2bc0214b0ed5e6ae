/*
 * Describes one statistic as a property reduced by sum, maximum or average over an ActivityReport.
 * getDimensionedNumber picks the matching Statistics aggregate from the report and reads the
 * property from it. getFormattedValue and getNumericalValue both go through it: the first passes
 * it through the number formatter, the second returns its SI value. getFormattedTitle builds a key
 * with getTitleKey and resolves it through the shared format data, so each key built here must
 * exist there.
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
import com.dalralix.zombiesrun2.formatter.NumberFormatterStyle;
import com.dalralix.zombiesrun2.utils.dimensioned_number.DimensionedNumber;
import com.dalralix.zombiesrun2.utils.dimensioned_number.Unit;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Day;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Hour;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Minute;

public class PropertyStatisticDescriptor extends StatisticDescriptor {

    private static final String TAG = "PropertyStatisticDescriptor";
    private static final boolean DLOG = false;

    private Statistics.PROPERTIES mProperty;
    private Statistics.REDUCTION_METHOD mMethod;

    public PropertyStatisticDescriptor(Statistics.PROPERTIES value, Statistics.REDUCTION_METHOD method, Context context) {
        mProperty = value;
        mMethod = method;
        mContext = context;
    }

    @Override
    public NumberFormatter getNumberFormatter() {

        // Summed durations are shown in days, hours and minutes
        NumberFormatter formatter = super.getNumberFormatter();

        // Only summed values get the time style, with hours as a required unit and days and
        // minutes also allowed. Max and average keep the inherited style.
        if(mMethod == Statistics.REDUCTION_METHOD.SUM) {
            NumberFormatterStyle style = formatter.getStyle(new Time());
            style.setPossibleUnits(new Unit[]{new Day(), new Hour(), new Minute()});
            style.setRequiredUnits(new Unit[]{new Hour()});
            style.setStyle("symbolic");
        }

        return formatter;
    }

    @Override
    public DimensionedNumber getDimensionedNumber(ActivityReport report) {

        Statistics stats = null;

        // SUM reads the report totals, MAX reads getMaxStatistics and AVERAGE reads the averages.
        // The chosen Statistics then supplies the value for mProperty.
        switch( mMethod ) {
            case SUM:
                stats = report.getTotalStatistics();
                break;
            case MAX:
                stats = report.getMaxStatistics();
                break;
            case AVERAGE:
                stats = report.getAverageStatistics();
                break;
        }

        return stats.getStatistic( mProperty );
    }

    @Override
    protected String getTitleKey(Context context) {

        // The key is the method prefix, an underscore, then the property name; for example SUM
        // with DISTANCE gives "sum_Distance".
        String baseKey = "";

        switch( mMethod ) {
            case SUM:
                baseKey += "sum";
                break;
            case MAX:
                baseKey += "max";
                break;
            case AVERAGE:
                baseKey += "avg";
                break;
        }

        baseKey += "_";

        switch( mProperty ) {
            case DISTANCE:
                baseKey += "Distance";
                break;
            case DURATION:
                baseKey += "Duration";
                break;
            case STEPS:
                baseKey += "Steps";
                break;
            case SPEED:
                baseKey += "Speed";
                break;
            // Pace titles also depend on the user's distance units, so AVERAGE with PACE and miles
            // selected gives "avg_Pace_mi".
            case PACE:
                baseKey += "Pace";

                // Do units:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                String key = "distanceUnits";

                // The stored preference string, or "kilometres" when it is unset, becomes an
                // ordinal that indexes DISTANCE_UNITS.values() below.
                int sp = Constants.getDistanceUnitOrdinal(prefs.getString(key, "kilometres"));

                switch (Constants.DISTANCE_UNITS.values()[sp]){
                    case KILOMETRES:
                        baseKey += "_km";
                        break;
                    case MILES:
                        baseKey += "_mi";
                        break;
                    // Any other unit is logged as an error and takes the kilometre suffix, so the
                    // key still matches an existing pace title.
                    default:
                        Log.e(TAG, "Unrecognised units: " +  Constants.DISTANCE_UNITS.values()[sp]);
                        baseKey += "_km";
                }
                break;
            case SUPPLIES_AWARDED:
                baseKey += "Supplies";
                break;
            case ARTEFACTS:
                baseKey += "Artefacts";
                break;
            case ZOMBIE_ESCAPES:
                baseKey += "Escapes";
                break;
            case SONGS_PLAYED_COUNT:
                baseKey += "Songs";
                break;
        }

        return baseKey;

    }

    @Override
    public String getFormattedValue(ActivityReport report) {
        return this.getNumberFormatter().stringFromNumber( getDimensionedNumber(report) );
    }

    @Override
    public Double getNumericalValue(ActivityReport report) {
        // Returns the SI value of the same number that getFormattedValue displays, without any
        // unit formatting.
        return getDimensionedNumber(report).getSIValue() ;
    }

    @Override
    public String getFormattedTitle(Context context) {
        NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
        String key = getTitleKey(context);
        return data.getString(key);
    }

    @Override
    public boolean isGraphingEnabled() {
        return true;
    }
}
