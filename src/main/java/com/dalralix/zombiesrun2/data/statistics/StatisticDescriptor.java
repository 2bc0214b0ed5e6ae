/*
 * Defines the common base for statistic descriptors, each of which turns an ActivityReport into a
 * number, a formatted value, a title and a sentence. Subclasses supply the value and the title
 * key, and the base class builds the sentence by putting the formatted value into a template found
 * under the title key plus "_sentence". It also supplies a NumberFormatter built from the user's
 * distance-unit preference and cached per unit choice. Subclass constructors must set mContext
 * before getNumberFormatter or getSharedPref runs, because preferences are read through it. Static
 * factory methods build fixed descriptor lists for report highlights and for run, game and music
 * statistics.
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
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.CountDimension;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Length;
import com.dalralix.zombiesrun2.utils.dimensioned_number.dimensions.Time;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Hour;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Kilometer;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Mile;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Minute;
import com.dalralix.zombiesrun2.utils.dimensioned_number.units.Second;

import java.util.ArrayList;

/**
 * Each instance caches its own NumberFormatter, so every descriptor builds one on its first
 * formatting call.
 */
public abstract class StatisticDescriptor {

    // Logcat TAG
    public static final String TAG = "StatisticDescriptor";
    public static final boolean DLOG = false;

    // Title keys
    public static final String TitleDistance = "Distance";
    public static final String TitleDuration = "Duration";
    public static final String TitleSteps = "Steps";
    public static final String TitlePace = "Pace";
    public static final String TitleSpeed = "Speed";
    public static final String TitleSupplies = "Supplies";
    public static final String TitleArtefacts = "Artefacts";
    public static final String TitleEscapes = "Escapes";
    public static final String TitleSongs = "Songs";
    public static final String TitleRunCount = "sum_Runs";
    public static final String TitleSum = "sum";
    public static final String TitleAvg = "avg";
    public static final String TitleMax = "max";

    /**
     * Unit choice that mNumberFormatter was last built for; it is compared against the current
     * preference to decide whether the cached formatter can be reused.
     */
    private Constants.DISTANCE_UNITS mUnits;
    protected NumberFormatter mNumberFormatter;
    /**
     * Must be assigned by each subclass constructor; getSharedPref, and so getNumberFormatter,
     * reads preferences through it.
     */
    protected Context mContext;
    protected boolean mIsClickable;


    /* Returns a value suitable for Y value in analytics graphs */
    public abstract Double getNumericalValue(ActivityReport fromReport);
    public abstract String getFormattedValue(ActivityReport fromReport);
    /**
     * Returns a DimensionedNumber representing the statistic encapsulated by this descriptor.
     * Note: subclasses are expected to override this to return a DimensionedNumber of the appropriate
     * subclass (for pace, speed etc).
     * @param report The activity report to use
     * @return DimensionedNumber representing statistic
     */
    public abstract DimensionedNumber getDimensionedNumber(ActivityReport report);
    /**
     * Base of the sentence key built by getSentenceKey; for example the evasion-chance descriptor
     * returns "chance_Escapes", which gives the sentence key "chance_Escapes_sentence".
     */
    protected abstract String getTitleKey(Context context);
    // Key used to look up a sentence in the format data, %s will be the formatted value eg 3.3km, 2hrs etc.
    protected String getSentenceKey(Context context) {
        return getTitleKey(context) + "_sentence";
    }

    public abstract String getFormattedTitle(Context context);

    /**
     * Returns null when the subclass gives no formatted value, so callers must handle a missing
     * sentence; otherwise the looked-up template is filled with that value.
     */
    public String getFormattedSentence(Context context, ActivityReport fromReport) {
        String dimension = getFormattedValue(fromReport);

        String sentence = null;

        if(null != dimension) {
            NumberFormatterData data = NumberFormatProvider.INSTANCE.getFormatData();
            String loaderKey = getSentenceKey(context);
            // The template is formatted with a single argument, the formatted value, which fills
            // its %s.
            sentence = String.format(data.getString(loaderKey), dimension);
        }

        return sentence;
    }
    public abstract boolean isGraphingEnabled(); // returns false for descriptors where a graph would be meaningless.

    /**
     * Returns a formatted string representing a DimensionedNumber according to the user's selected NumberFormatter
     * (Obtained from getNumberFormatter())
     *
     * @param number The number to be formatted
     * @return A String representation of number
     */
    public String formatValue(DimensionedNumber number) {
        NumberFormatter formatter = getNumberFormatter();
        return formatter.stringFromNumber(number);
    }

    /**
     * Reads the distance-unit preference on every call, defaulting to "kilometres", and reuses the
     * cached formatter only when the unit matches the one it was built for; otherwise it builds a
     * new formatter with length, time and count styles, so a settings change takes effect on the
     * next call.
     */
    public NumberFormatter getNumberFormatter() {
        String unitsString = getSharedPref().getString("distanceUnits","kilometres");
        int units = Constants.getDistanceUnitOrdinal(unitsString);
        // The ordinal from Constants indexes values() directly, so it must lie within the enum's
        // range.
        Constants.DISTANCE_UNITS desiredUnits = Constants.DISTANCE_UNITS.values()[units];
        if ((mNumberFormatter != null) && (desiredUnits == mUnits)) {
            return mNumberFormatter; // return cached NumberFormatter
        } else {
            // Recorded before the styles are built, so the next call with the same preference
            // returns this formatter from the cache.
            mUnits = desiredUnits;
            mNumberFormatter = new NumberFormatter();
        }

        // Lengths use the symbolic style with a single candidate unit, so distances are shown only
        // in the unit the user chose.
        NumberFormatterStyle lengthStyle = new NumberFormatterStyle();
        lengthStyle.setStyle("symbolic");
        switch (mUnits) {
            case KILOMETRES:
                lengthStyle.setPossibleUnits(new Unit[]{
                        new Kilometer(),
                });
                break;
            case MILES:
                lengthStyle.setPossibleUnits(new Unit[]{
                        new Mile(),
                });
                break;
            default:
                // Any other unit leaves the length style without candidate units, but the style is
                // still registered below.
                Log.e(TAG, "Unrecognised units: " + mUnits); // should never get there!
        }
        mNumberFormatter.defineStyle(lengthStyle, new Length());

        // Durations use the unitless style, with hours, minutes and seconds as candidates and
        // minutes as the required unit.
        NumberFormatterStyle timeStyle = new NumberFormatterStyle();
        timeStyle.setStyle("unitless");
        timeStyle.setPossibleUnits(new Unit[]{
                new Hour(),
                new Minute(),
                new Second(),
        });
        timeStyle.setRequiredUnits(new Unit[]{
                new Minute(),
        });
        mNumberFormatter.defineStyle(timeStyle, new Time());

        // Numbers of the count dimension get the unitless style with no unit lists set.
        NumberFormatterStyle countStyle = new NumberFormatterStyle();
        countStyle.setStyle("unitless");

        mNumberFormatter.defineStyle(countStyle, new CountDimension());

        return mNumberFormatter;
    }

    protected SharedPreferences getSharedPref() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Each factory call creates new descriptor instances, so formatter caches are never shared
     * between lists; entries come back in the order they are added.
     */
    public static ArrayList<StatisticDescriptor> getDescriptorsForReportHighlights(Context context)
    {
        ArrayList<StatisticDescriptor> propertyDescriptors = new ArrayList<>();
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DURATION, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.SUPPLIES_AWARDED, Statistics.REDUCTION_METHOD.SUM, context));
        return propertyDescriptors;
    }
    
    public static ArrayList<StatisticDescriptor> getDescriptorsForReportRunStatistics(Context context)
    {
        ArrayList<StatisticDescriptor> propertyDescriptors = new ArrayList<>();
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DURATION, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.AVERAGE, context)); // average distance
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DURATION, Statistics.REDUCTION_METHOD.AVERAGE, context)); // average duration
        propertyDescriptors.add(new RunsCountStatisticDescriptor(context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.PACE, Statistics.REDUCTION_METHOD.AVERAGE, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.MAX, context));
        propertyDescriptors.add(new FastestPaceStatisticsDescriptor(context));
        return propertyDescriptors;
    }
    
    /**
     * Supplies appear twice in this list, once summed across runs and once as the largest single
     * value.
     */
    public static ArrayList<StatisticDescriptor> getDescriptorsForReportGameStatistics(Context context)
    {
        ArrayList<StatisticDescriptor> propertyDescriptors = new ArrayList<>();
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.SUPPLIES_AWARDED, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.ARTEFACTS, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new ZombieEvasionsStatisticsDescriptor(context));
        propertyDescriptors.add(new ZombieEvasionChanceStatisticsDescriptor(context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.SUPPLIES_AWARDED, Statistics.REDUCTION_METHOD.MAX, context));
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.SONGS_PLAYED_COUNT, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new FavouriteArtistStatisticDescriptor(context));
        propertyDescriptors.add(new FavouriteTrackStatisticDescriptor(context));
        return propertyDescriptors;
    }
    
    /**
     * Holds the same three music entries that close the game list.
     */
    public static ArrayList<StatisticDescriptor> getDescriptorsForReportMusicStatistics(Context context)
    {
        ArrayList<StatisticDescriptor> propertyDescriptors = new ArrayList<>();
        propertyDescriptors.add(new PropertyStatisticDescriptor(Statistics.PROPERTIES.SONGS_PLAYED_COUNT, Statistics.REDUCTION_METHOD.SUM, context));
        propertyDescriptors.add(new FavouriteArtistStatisticDescriptor(context));
        propertyDescriptors.add(new FavouriteTrackStatisticDescriptor(context));
        return propertyDescriptors;
    }

    /** return appropriate string suitable for use with TTS given a statistic type,
     * Context,
     * and an activity report (activity or total). Preferences are used to choose
     * between kilometers and miles, and etc.
     * */
    public static String getSentenceForRunStatistic(StatisticDescriptor statisticDescriptor, Context context, ActivityReport report) {

        // A static wrapper; the result is null whenever the descriptor gives no formatted value.
        return statisticDescriptor.getFormattedSentence(context, report);
    }
}
