package com.dalralix.zombiesrun2.utils.text;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.Duration;

/**
 * Formats distances, times, dates and paces for display, honouring the
 * user's distance unit preference.
 */
public class Formatter {

    /** Shared preferences for the application. */
    private static SharedPreferences sSharedPreferences = null;

    /** The date format used for long-form dates. */
    private DateFormat mLongDateFormat;

    /** The date format used for short-form dates. */
    private DateFormat mShortDateFormat;

    /**
     * Instantiates a new Formatter.
     */
    public Formatter(final Context context) {
        // The preferences instance is cached statically on the first construction. Later contexts
        // are not used to fetch it again. Every instance method that reads the unit depends on a
        // Formatter having been built first.
        if (sSharedPreferences == null) {
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Both formats take the default locale at construction time. DateFormat is not
        // synchronized, so sharing one Formatter across threads needs outside locking.
        this.mLongDateFormat  = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        this.mShortDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    /**
     * Formats a distance (in metres).
     */
    public String formatDistance(final int metres) {
        String result;
        // A missing key counts as kilometres, and any other stored value selects miles. With
        // 1609.35 m per mile, 5000 gives "5.00 km" or "3.11 mi". The decimal separator follows the
        // default locale.
        if (sSharedPreferences.getString("distanceUnits", "kilometres").equals("kilometres")) {
            double kilometres = metres / 1000.0;
            result = String.format("%.2f km", kilometres);
        } else {
            double miles = metres / 1609.35;
            result = String.format("%.2f mi", miles);
        }
        return result;
    }

    /**
     * Formats a distance (in metres) as "a/an ... run".
     */
    public String formatAnOrARunDistance(final double metres) {
        double distance;
        String unitString;
        if (sSharedPreferences.getString("distanceUnits", "kilometres").equals("kilometres")) {
            distance = metres / 1000.0;
            unitString = "km";
        } else {
            distance = metres / 1609.35;
            unitString = "mile";
        }
        String distanceString = String.format("%.2f %s", distance, unitString);
        
        String s;
        // The cast truncates, so 8.99 km becomes 8 and gives "an 8.99 km run".
        int distanceInt = (int)distance;
        // numbers spoken with a leading vowel sound (eight, eleven, eighteen, eighty-...)
        if (distanceInt == 8 || distanceInt == 11 || distanceInt == 18 || distanceInt/10 == 8) {
        	s = String.format("an %s run", distanceString);
        } else {
        	s = String.format("a %s run", distanceString);
        }
        

        return s;
    }
    
    /**
     * Formats a duration to stop watch-like time.
     */
    public String formatStopwatchTime(final Duration duration) {
        // Sub-second milliseconds are dropped before formatting.
        int totalSeconds = duration.toStandardSeconds().getSeconds();
        return formatStopwatchTime(totalSeconds);
    }
    
    /**
     * Formats a number of seconds to stop watch-like time.
     */
    public String formatStopwatchTime(final int totalSeconds) {
        // Hours appear only once a full hour is reached. For example, 3725 gives "1:02:05" and 125
        // gives "2:05".
        int h = totalSeconds / (60 * 60);
        int m = (totalSeconds % (60 * 60)) / 60;
        int s = (totalSeconds % (60 * 60)) % 60;
        String result;
        if (h > 0) {
            result = String.format("%d:%02d:%02d", h, m, s);
        } else {
            result = String.format("%d:%02d", m, s);
        }
        return result;
    }

    /**
     * Formats a long form date using the current locale.
     */
    public String formatDateLongForm(final Date date) {
    	
        return (this.mLongDateFormat.format(date));
    }

    /**
     * Formats a short form date using the current locale.
     */
    public String formatDateShortForm(final Date date) {
    	
    	// 04/01/13 10:22 AM
    	
        return (this.mShortDateFormat.format(date));
    }
    
    /**
     * Formats a date for the run logs (weekday, day and month).
     */
    public String formatDateRunLogsForm(final Date date) {
    	
    	// A new SimpleDateFormat is built on each call. It uses the default locale for the day and
    	// month names.
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
    	
        return (sdf.format(date));
    }

    
    /**
     * Formats a speed as a pace.
     */
    public String formatSpeedAsPace(final double metresPerSecond) {
        String result;
        // Zero speed gives an infinite pace, which falls into the "> 1000" branch. The result is
        // decimal minutes: 2.5 m/s is 150 m/min, which gives "6.67 min/km", meaning 6 min 40 s.
        double metresPerMinute = (metresPerSecond * 60.0);
        double minutesPerMetre = (1.0 / metresPerMinute);
        if (sSharedPreferences.getString("distanceUnits", "kilometres").equals("kilometres")) {
            double minutesPerKilometre = (minutesPerMetre * 1000.0);
            result = (minutesPerKilometre > 1000.0) ? "> 1000 min/km" : String.format("%.2f min/km", minutesPerKilometre);
        } else {
            double minutesPerMile = (minutesPerMetre * 1609.35);
            result = (minutesPerMile > 1000.0) ? "> 1000 min/mi" : String.format("%.2f min/mi", minutesPerMile);
        }
        return result;
    }

    /**
     * Formats a frequency as a pace.
     */
    public String formatFrequencyAsPace(final float pacesPerSecond) {
        String result;
        // For example, 2.5 paces per second gives "150.0 steps/min".
        float stepsPerMinute = pacesPerSecond * 60.0f;

        result = String.format("%.1f steps/min", stepsPerMinute);

        return result;
    }
    
    /**
     * Sizes of zero or less return a bare "0" and skip log10. The units array stops at TB, so
     * sizes must stay below 1024^5 bytes. For example, 1536 gives digitGroups 1 and "1.5 KB".
     */
    public static String readableFileSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Hours are always shown and never padded, unlike formatStopwatchTime. For example, 3725 gives
     * "1:02:05" and 59 gives "0:00:59".
     */
    public static String formatSecondsIntoDate(int param)
    {
        //perform the divisions to obtain the values you desire
        int dHours = param/3600;
        int rem = param - dHours*3600;
        int mins = (rem)/60;
        rem -= mins*60;
        int secs = rem;

        String dMin;
        String dSecs;
        // pad minutes and seconds to two digits
        if (mins < 10)
        {
            dMin = "0"+mins;
        }
        else{
            dMin = ""+mins;
        }
        if (secs < 10)
        {
            dSecs = "0"+secs;
        }
        else{
            dSecs = ""+secs;
        }
        return dHours+":"+dMin+":"+dSecs;
    }
}
