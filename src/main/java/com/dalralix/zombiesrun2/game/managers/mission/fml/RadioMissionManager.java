/*
 * Announces whether radio clips remain, using the mission run service's string resources. Once the
 * manager is registered with the engine, it says the radio is starting if a scene is queued, or
 * that clips are used up if none is. It repeats the used-up message after the last scene
 * completes. The start notice passes an extra false flag to AnnounceNotice.
 */
package com.dalralix.zombiesrun2.game.managers.mission.fml;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;

/**
 * A mission manager that announces when the radio starts and when it runs out of clips
 */
public class RadioMissionManager extends FmlMissionManager {

    private final static String TAG = "RadioMissionManager";
    private final static boolean DLOG = false;

    public RadioMissionManager(MissionRunService registerTo, Mission mission, boolean resumeMission) {
        super(registerTo, mission, resumeMission);
    }

    /**
     * Registration is read back from the superclass after it is set, so unregistering announces
     * nothing, while each call that leaves it registered announces again.
     */
    @Override
    public void setRegisteredWithEngine(boolean registered) {
        super.setRegisteredWithEngine(registered);
        if(super.isRegisteredWithEngine()) {
            if(super.peekNextScene() == null) {
                announceRadioDepleted();
            } else {
                announceRadioStart();
            }
        }
    }

    private void announceRadioStart() {
        String announcement = mMissionRunService.getApplicationContext().getString(R.string.say_starting_radio);
        AnnounceNotice notice = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, announcement, false);
        super.sendAnnounceNotice(notice);
    }

    private void announceRadioDepleted() {
        String announcement = mMissionRunService.getApplicationContext().getString(R.string.say_no_more_radio_clips);
        AnnounceNotice notice = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, announcement);
        super.sendAnnounceNotice(notice);
    }

    /**
     * Hook for when the mission's last scene completes; here it reuses the used-up announcement.
     */
    @Override
    protected void onLastMissionSceneCompleted() {
        announceRadioDepleted();
    }
}
