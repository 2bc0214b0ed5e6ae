package com.dalralix.coreutils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
* Provides convenience methods for basic date manipulation.
*/
public class DateUtilities {

    /**
     * Milliseconds are not printed, so a getISOString and parseISOString round trip drops
     * sub-second precision.
     */
    private static final DateTimeFormatter DATE_FORMATTER = ISODateTimeFormat.dateTimeNoMillis();   // iso8601 date format

    // Dates Methods
    // ---------------------------------------

    /**
    * Finds the earlier of two dates.
    */
    public static Date earlierOf(Date d1, Date d2) {
        // Equal dates return d2.
        return d1.before(d2) ? d1 : d2;
    }

    /**
    * Finds the later of two dates.
    */
    public static Date laterOf(Date d1, Date d2) {
        // Equal dates return d1.
        return d1.before(d2) ? d2 : d1;
    }

    /**
    * Adds seconds to a date.  This version adjusts the milliseconds
    * of the date, so steers around daylight savings issues.
    */
    public static Date addSeconds(Date date, double seconds) {
        // Steer around daylight savings issues by just adjusting milliseconds
        long newTime = date.getTime() + ((long) (1000.0 * seconds));
        // Fractional milliseconds are truncated, so 1.0005 seconds adds 1000 ms. Negative seconds
        // move the date back.
        return new Date(newTime);
    }

    // Joda Time Conversions
    // ---------------------------------------

    public static String getISOString(Date date) {
        return DATE_FORMATTER.print(new DateTime(date));
    }

    public static Date parseISOString(String isoDateString) {
        // A string not in the dateTimeNoMillis format throws IllegalArgumentException.
        return DATE_FORMATTER.parseDateTime(isoDateString).toDate();
    }
}
