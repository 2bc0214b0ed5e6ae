// Stand-in for the Play Licensing library's LicenseCheckerCallback: how a licence check answers.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** The app is licensed; reason is the policy's code. */
    void allow(int reason);

    /** The app is not licensed (or the check must be retried); reason is the policy's code. */
    void dontAllow(int reason);

    /** The check could not be made because of a fault in the app's own setup. */
    void applicationError(int errorCode);
}
