// Stand-in for the Play Licensing library's LicenseChecker. There is no licence server here, so every check is
// refused: checkAccess answers dontAllow(Policy.NOT_LICENSED), later on the main looper as a real check answers.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    /** Drops answers not yet given. */
    public synchronized void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
