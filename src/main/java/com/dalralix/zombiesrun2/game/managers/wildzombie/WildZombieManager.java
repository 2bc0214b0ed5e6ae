package com.dalralix.zombiesrun2.game.managers.wildzombie;

import android.util.Log;

import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.engine.base.ClockedManager;
import com.dalralix.zombiesrun2.engine.base.CooldownInhibitor;
import com.dalralix.zombiesrun2.engine.base.CooldownInhibitorListener;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.SimpleInhibitor;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.mission.StandbyStoryNotice;

/**
 * This is the thing that decides when zombies should be released into the wild and chase the player
 */


public class WildZombieManager extends ClockedManager implements CooldownInhibitorListener {

    private static final String TAG = "WildZombieManager";
    private static final boolean debugLog = false;


    //don't release a zombie too soon after audio clips have played
    private static final int MINIMUM_SECS_AFTER_MISSION_AUDIO = 20;
    private static final int DBG_MINIMUM_SECS_AFTER_MISSION_AUDIO = 15;
    private static final boolean debugMinSecsAfterMissionAudio = DebugConstants.DBG_FREQUENT_CHASES;

    //if you have just been chased you can't be chased again for a minimum amount of time
    private static final int MINIMUM_SECS_BETWEEN_CHASES = 10 * 60;
    private static final int DBG_MINIMUM_SECS_BETWEEN_CHASES = 30;
    private static final boolean debugMinSecsBetweenChases = DebugConstants.DBG_FREQUENT_CHASES;

    //don't start sending out chases until you've had a nice break after the beginning of a mission
    private static final int MINIMUM_SECS_AFTER_MISSION_START = 3 * 60;
    private static final int DBG_MINIMUM_SECS_AFTER_MISSION_START = 60;
    private static final boolean debugMinSecsAfterMissionStart = DebugConstants.DBG_FREQUENT_CHASES;

    //some missions intend to using scripted chasing to kickstart how wild zombie chasing works, this blocks wild chasing
    private CooldownInhibitor isMissionBlockingInhibitor;
    private CooldownInhibitor isWarmingUpInhibitor;
    private CooldownInhibitor isChasedRecentlyInhibitor;
    private SimpleInhibitor isScriptedChaseSoon;


    private MissionRunService missionRunService;
    private static final boolean DLOG_WILD_CHASE_BLOCKERS = false;

    private static int FREQ_SECS_FOR_RANDOM_ZOMBIE_CHECK = 5;   // how often (every x seconds) to roll for zombies


    // constructor
    public WildZombieManager(MissionRunService missionRunService) {

        this.missionRunService = missionRunService;

        if (DebugConstants.DBG_FREQUENT_CHASES)
            Log.d(TAG, "Frequent chases mode ON!");

        // there are some very different interval times depending on whether the DEBUG FREQUENT CHASES is on or off
        long minSecsAfterMissionAudio = (debugMinSecsAfterMissionAudio ? DBG_MINIMUM_SECS_AFTER_MISSION_AUDIO : MINIMUM_SECS_AFTER_MISSION_AUDIO);
        // Seconds are turned into milliseconds for the cooldown, so 20 s becomes 20000 (15000 with
        // frequent chases). A playing clip keeps chases blocked, and they stay blocked this long
        // after it ends.
        isMissionBlockingInhibitor = new CooldownInhibitor("isMissionBlocking", minSecsAfterMissionAudio * 1000);
        isMissionBlockingInhibitor.setCooldownListener(this);

        // there are some very different interval times depending on whether the DEBUG FREQUENT CHASES is on or off
        long minSecsBetweenChases = (debugMinSecsBetweenChases ? DBG_MINIMUM_SECS_BETWEEN_CHASES : MINIMUM_SECS_BETWEEN_CHASES);
        // 10 * 60 = 600 s becomes 600000 ms (30000 with frequent chases). This is the wait after a
        // chase completes before another wild chase.
        isChasedRecentlyInhibitor = new CooldownInhibitor("isChasedRecently", minSecsBetweenChases * 1000);
        isChasedRecentlyInhibitor.setCooldownListener(this);

        // there are some very different interval times depending on whether the DEBUG FREQUENT CHASES is on or off
        long minSecsAfterMissionStart = (debugMinSecsAfterMissionStart ? DBG_MINIMUM_SECS_AFTER_MISSION_START : MINIMUM_SECS_AFTER_MISSION_START);
        // 3 * 60 = 180 s becomes 180000 ms (60000 with frequent chases). This is the quiet period
        // after the manager is built.
        isWarmingUpInhibitor = new CooldownInhibitor("isWarmingUp", minSecsAfterMissionStart * 1000);
        isWarmingUpInhibitor.setCooldownListener(this);

        isScriptedChaseSoon = new SimpleInhibitor("isScriptedChaseSoon");

        // Registering the inhibitors with the base class lets isInhibited() in tick see them. An
        // inhibitor that is built but not added here would not block chases.
        super.addInhibitor(isMissionBlockingInhibitor);
        super.addInhibitor(isChasedRecentlyInhibitor);
        super.addInhibitor(isWarmingUpInhibitor);
        super.addInhibitor(isScriptedChaseSoon);

        // force it to kick-off
        isWarmingUpInhibitor.setInhibiting(true);
        isWarmingUpInhibitor.setInhibiting(false);
    }


    /////////////////// handle notice //////////////////////
    @Override
    public void handleNotice(Notice notice) {
        switch (notice.getType()) {

            case CLIP_STARTED:         // blocks wild chases
                isMissionBlockingInhibitor.setInhibiting(true);
                break;

            case STORY_STANDBY:
                // The cast holds only if every STORY_STANDBY notice is a StandbyStoryNotice.
                StandbyStoryNotice stdbyNotice = (StandbyStoryNotice) notice;
                // A story on standby that passes isLessThan(121) blocks chases like a playing
                // clip. Otherwise the block is released, which starts the post-audio cooldown.
                if (stdbyNotice.isLessThan(121, missionRunService.getEngine())) {
                    isMissionBlockingInhibitor.setInhibiting(true);
                } else {
                    isMissionBlockingInhibitor.setInhibiting(false);
                }
                break;

            case CLIP_COMPLETED:           // starts the cooldown before wild chases are unblocked
                isMissionBlockingInhibitor.setInhibiting(false);
                break;

            case SCRIPTED_CHASE_SOON:           // blocks wild chases while we know a scripted chase is coming
                isScriptedChaseSoon.setInhibiting(true);
                break;

            // Any start-chase request clears the scripted-chase-soon block, whoever sent it.
            case START_CHASE:
                isScriptedChaseSoon.setInhibiting(false);
                break;

            case CHASE_STARTED:          // blocks wild chases
                isChasedRecentlyInhibitor.setInhibiting(true);
                break;

            case CHASE_COMPLETED: // starts the cooldown between chases
                isChasedRecentlyInhibitor.setInhibiting(false);
                break;

            default:
                break;
        }
    }


    /////////////////// tick //////////////////////
    @Override
    public void tick(double wallClock) {
        ////////////////////////////////////////////////////////
        // regular opportunities for zombie chasing go here   //
        ////////////////////////////////////////////////////////

        if (super.timeHasPassed(FREQ_SECS_FOR_RANDOM_ZOMBIE_CHECK, wallClock) && !super.isInhibited()) {
            this.sendStartChaseNotice();
        }
    }


    /////////////////// send notice chase start //////////////////////
    private void sendStartChaseNotice() {
        Notice notice = new Notice(Notice.NoticeType.START_CHASE, this);
        super.dispatchNotice(notice);
    }


    /**
     * This class listens to all three cooldown inhibitors, but nothing needs doing when a cooldown
     * starts or finishes. tick polls isInhibited() instead.
     */
    @Override
    public void cooldownDidStart(CooldownInhibitor inhibitor) {
    }


    @Override
    public void cooldownDidFinish(CooldownInhibitor inhibitor) {
    }

}
