/*
 * Vibrates the device once for 300 milliseconds each time it runs, using the vibrator service from
 * the context given to the constructor.
 */
package com.dalralix.zombiesrun2.debug;

import android.content.Context;
import android.os.Vibrator;

public class DebugVibrateRunnable implements Runnable
{
    private final static String TAG = "DebugVibrateRunnable";
    private final static boolean debugLog = false;

    private Context mContext;

    public DebugVibrateRunnable(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(300);
    }
}
