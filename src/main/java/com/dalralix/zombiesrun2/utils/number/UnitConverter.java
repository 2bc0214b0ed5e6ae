package com.dalralix.zombiesrun2.utils.number;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public enum UnitConverter {

    INSTANCE;

    public static final int MINS = 0;

    public static final int SECS = 1;

    private static final boolean debugLog = false;

    private static final String TAG = "UnitConverter";

    /**
     * Convert inches to centimetres.
     */
    public float inchToCentimetre(float inch) {
        /**
         * 1 Inch = 2.54 Centimetres 1 Centimetre = 0.393700787 Inches
         */
        BigDecimal inchBd = new BigDecimal(inch);
        // new BigDecimal(float) takes the float's exact binary value, so 2.54f is slightly off
        // 2.54. floatValue then rounds the product back to float precision.
        BigDecimal factorBd = new BigDecimal(2.54f);
        float ret = inchBd.multiply(factorBd).floatValue();

        return ret;
    }

    public float centimetreToInch(float centimetre) {
        /**
         * 1 Inch = 2.54 Centimetres 1 Centimetre = 0.393700787 Inches
         */
        BigDecimal centimetreBd = new BigDecimal(centimetre);
        BigDecimal factorBd = new BigDecimal(0.393700787f);
        float ret = centimetreBd.multiply(factorBd).floatValue();

        return ret;
    }

    public float centimetreToMetre(float centimetre) {

        /**
         * 1 Metre = 100 Centimetres 1 Centimetre = 0.01 Metre
         */

        BigDecimal centimetreBd = new BigDecimal(centimetre);
        BigDecimal factorBd = new BigDecimal(0.01f);
        float ret = centimetreBd.multiply(factorBd).floatValue();

        return ret;

    }

    public float metreToCentimetre(float metre) {
        BigDecimal metreBd = new BigDecimal(metre);
        BigDecimal factorBd = new BigDecimal(100.00f);
        float ret = metreBd.multiply(factorBd).floatValue();

        return ret;

    }

    /**
     * Convert inches to feet, rounded to 3 significant digits.
     */
    public float inchToFoot(float inch) {
        /**
         * 1 Inch = 0.08333333 Feet 1 Foot = 12 Inches
         */
        BigDecimal inchBd = new BigDecimal(inch);
        BigDecimal factorBd = new BigDecimal(0.0833333f);
        // MathContext(3) gives 3 significant digits, not 3 decimal places. 30 inches gives 2.50
        // and 1234 inches gives 103.
        float ret = inchBd.multiply(factorBd, new MathContext(3, RoundingMode.HALF_UP)).floatValue();

        return ret;
    }

    public float footToInch(float foot) {
        /**
         * 1 Inch = 0.08333333 Feet 1 Foot = 12 Inches
         */
        BigDecimal footBd = new BigDecimal(foot);
        BigDecimal factorBd = new BigDecimal(12f);
        float ret = footBd.multiply(factorBd).floatValue();

        return ret;
    }

    // returns an array [mins, secs] for min/KM from param min/mile
    public int[] minsMileToMinKm(int mins, int secs) {

        // 1 Kilometre = 0.6213712 Miles
        float mileToKilometre = 0.6213712f;

        // Pace is converted through total seconds. 8:00 per mile is 480 s, and 480 × 0.6213712 ≈
        // 298.26 s, which is 4:58 per km.
        float minsSecs = minsToSecs(mins, secs);

        float kmMinsSecs = minsSecs * mileToKilometre;

        // The cast binds before the division, so this is integer division giving whole minutes.
        // The seconds come from the remainder below.
        int minuttes = (int) kmMinsSecs / 60;

        int seconds = roundUpToInt(kmMinsSecs % 60);

        // A remainder of 59.5 or more rounds to 60, so it is carried into the minutes to keep
        // seconds within 0..59.
        if (seconds == 60)
        {
            minuttes++;
            seconds = 0;
        }

        int[] ret = new int[2];

        ret[0] = minuttes;

        ret[1] = seconds;

        return ret;

    }

    // returns an array [mins, secs] for min/mile from param min/KM
    public int[] minsKmTominsMile(int mins, int secs) {

        // 1 Kilometre = 0.621371192 Miles 1 Mile = 1.609344 Kilometres

        float kilometre = (float) 1.0 * 1.609344f;
        float mile = 1.0f;

        // km/mile
        float MinKmTOminsMileConverter = kilometre / mile;

        float minsSecs = minsToSecs(mins, secs);

        // 5:00 per km is 300 s, and 300 × 1.609344 ≈ 482.80 s, which is 8:03 per mile.
        float kmMinsSecs = minsSecs * MinKmTOminsMileConverter;

        int minutes = (int) kmMinsSecs / 60;

        int seconds = roundUpToInt(kmMinsSecs % 60);

        if (seconds == 60)
        {
            minutes++;
            seconds = 0;
        }

        int[] ret = {minutes, seconds};

        return ret;
    }

    // returns metres per second from seconds per KM
    public float secPerKmToMetresPerSec(float secPerKm) {

        // The reciprocal is kilometres per second, and ×1000 gives metres per second. For example,
        // 300 s per km gives about 3.33 m/s. An input of 0 gives Infinity rather than an
        // exception.
        float kmph = 1 / secPerKm;

        float mps = kilometresToMetres(kmph);

        return mps;

    }

    public float kilometresToMetres(float km) {
        float metres = km * 1000;
        return metres;
    }

    public float minsToSecs(int mins, int secs) {
        // 4 min 30 s gives 270.
        return ((float) 60 * mins) + secs;
    }

    public float secToMins(float secs) {
        return secs / 60f;
    }

    // used to round up a float and return as an int
    public int roundUpToInt(float f) {

        BigDecimal d = new BigDecimal(f);

        // HALF_UP rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3. Because the
        // float's exact binary value is used, a value stored just below .5 rounds down.
        d = d.setScale(0, BigDecimal.ROUND_HALF_UP);

        return d.intValue();

    }

    // used to round up a float to a specified decimal place and return a float
    public float roundUp(float f, int dp) {

        BigDecimal d = new BigDecimal(f);

        // For example, 1.25 with dp 1 gives 1.3. A negative dp rounds to the left of the point, so
        // -1 rounds to tens.
        d = d.setScale(dp, BigDecimal.ROUND_HALF_UP);

        return d.floatValue();
    }

    public float floatSubtraction(float subtractor, float subtrahend, int dp) {
        BigDecimal subtractorBd = new BigDecimal(subtractor);
        BigDecimal subtrahendBd = new BigDecimal(subtrahend);

        // MathContext(dp) counts significant digits, not decimal places, and rounds HALF_UP. 12.75
        // − 0.5 with dp 3 gives 12.3. dp 0 means unlimited precision.
        float ret = subtractorBd.subtract(subtrahendBd, new MathContext(dp)).floatValue();

        return ret;
    }
}
