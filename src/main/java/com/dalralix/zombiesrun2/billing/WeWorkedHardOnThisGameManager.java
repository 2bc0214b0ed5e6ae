package com.dalralix.zombiesrun2.billing;

import android.app.Activity;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Makes the Google Play licence checker for the main activity, which runs the check and handles
 * its answer.
 */
public class WeWorkedHardOnThisGameManager {

    public static LicenseChecker getChecker(Activity activity) {
        return new LicenseChecker(activity);
    }
}
