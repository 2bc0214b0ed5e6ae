package com.dalralix.zombiesrun2.debug;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * Plays the device's default notification sound once, if it has one.
 */
public class DebugNotificationSoundPlayer {

    public static void playNotificationSound(Context context) {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
