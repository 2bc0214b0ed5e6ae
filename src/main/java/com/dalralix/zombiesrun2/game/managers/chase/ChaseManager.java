/*
 * Keeps a rolling record of the player's distance deltas and runs one zombie chase at a time as a
 * task. Each delta from the distance update manager is timestamped and appended to a list capped
 * at 60 entries. The four inhibitors read that list through the sample-count and average-speed
 * methods to decide whether a chase may start. A START_CHASE notice builds a ChaseTask from the
 * current average speed and asks the base manager to enter it. While that task is executing, each
 * new delta and the average speed are forwarded to it, and the shared ChaseEngine is advanced on
 * every tick; task start and finish handle audio focus, chase notices and spoken outcomes.
 */
package com.dalralix.zombiesrun2.game.managers.chase;

import android.media.AudioManager;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.data.models.tracking.DistanceUpdate;
import com.dalralix.zombiesrun2.engine.base.IndependantClockedManager;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.Task;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;
import com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateListener;
import com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager;
import com.dalralix.zombiesrun2.game.mechanics.chase.ChaseEngine;
import com.dalralix.zombiesrun2.game.mechanics.chase.GroanListener;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;
import com.dalralix.zombiesrun2.utils.system.DebugLogger;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs zombie chases, using the player's recent distance updates to decide when a chase may
 * start and to drive it while it runs.
 */
public class ChaseManager extends IndependantClockedManager implements DistanceUpdateListener,
        GroanListener {

    private static final boolean DLOG = false;
    private static final boolean DLOG_CHASE_STATE = false;
    private static final boolean DLOG_AUDIOFOCUS = false;
    private static final boolean DLOG_GROAN = false;

    /**
     * Cap on stored updates; onDistanceDeltaUpdate drops the oldest entries before adding, so the
     * list never holds more than this.
     */
    public static final int MAXIMUM_DISTANCE_UPDATES = 60;

    private static final String TAG = "ChaseManager";

    /**
     * Length of the trailing window, in seconds, over which samples are counted and average speed
     * is computed; 30 s becomes a cutoff 30000 ms before now.
     */
    public static final long SAMPLE_PERIOD_SEC = 30;

    /**
     * When the frequent-chases debug flag is set, the constructor registers none of the four
     * inhibitors, so chases start without the data, speed and accuracy checks.
     */
    private static final boolean debugDisableInhibitors = DebugConstants.DBG_FREQUENT_CHASES;

    private MissionRunService mMissionRunService;

    /**
     * Updates in arrival order, oldest at index 0; both windowed scans walk from the end and rely
     * on this order to stop at the first expired entry.
     */
    private List<DistanceUpdate> mDistanceUpdates;

    private ChaseManagerInhibitor isBadGPSAccuracy;
    private ChaseManagerInhibitor isNotEnoughData;
    private ChaseManagerInhibitor isTooSlow;
    private ChaseManagerInhibitor isTooFast;

    /**
     * Speed handed to the most recent ChaseTask, set only when a START_CHASE notice arrives and
     * not on each distance update.
     */
    private float mPlayerSpeed;

    // ---------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------

    public ChaseManager(AudioFocusHelper audioFocusHelper, MissionRunService missionRunService) {
        super(audioFocusHelper);
        if (DLOG)
            Log.d(TAG, "ChaseManager constructor");

        mMissionRunService = missionRunService;

        // ChaseEngine is a shared singleton, so any chase state left from an earlier run is
        // cleared before this manager starts using it.
        ChaseEngine.INSTANCE.reset();
        mPlayerSpeed = 0;

        isBadGPSAccuracy = new ChaseManagerInhibitor(
                ChaseManagerInhibitor.TYPES.NOT_ACCURATE_ENOUGH, this);
        isNotEnoughData = new ChaseManagerInhibitor(ChaseManagerInhibitor.TYPES.NOT_ENOUGH_DATA,
                this);
        isTooSlow = new ChaseManagerInhibitor(ChaseManagerInhibitor.TYPES.TOO_SLOW, this);
        isTooFast = new ChaseManagerInhibitor(ChaseManagerInhibitor.TYPES.TOO_FAST, this);

        if (!debugDisableInhibitors) {
            super.addInhibitor(isBadGPSAccuracy);
            super.addInhibitor(isNotEnoughData);
            super.addInhibitor(isTooSlow);
            super.addInhibitor(isTooFast);
        }

        // Each list call is synchronized on the wrapper; distance updates append here while the
        // inhibitor checks read from it.
        mDistanceUpdates = Collections.synchronizedList(new LinkedList<DistanceUpdate>());

        DistanceUpdateManager distanceUpdateManager = mMissionRunService
                .getDistanceUpdateManager();
        // Registration happens only when the service already has a distance update manager;
        // without it no deltas arrive from that source.
        if (null != distanceUpdateManager) {
            distanceUpdateManager.registerDistanceUpdateListener(this);
        }
    }

    @Override
    public void purge() {
        if (DLOG)
            Log.d(TAG, "purge() called");
        // Release any audio focus still held for the chase audio.
        if (null != mAudioFocusHelper) {
            mAudioFocusHelper.releaseAudioFocus();
        }
        // Drop the inhibitor references, stop listening for deltas, and only then let the base
        // manager purge its own state.
        isBadGPSAccuracy = null;
        isNotEnoughData = null;
        isTooSlow = null;
        isTooFast = null;

        DistanceUpdateManager distanceUpdateManager = mMissionRunService
                .getDistanceUpdateManager();
        if (null != distanceUpdateManager) {
            distanceUpdateManager.unregisterDistanceUpdateListener(this);
        }

        super.purge();
    }

    @Override
    public void pause() {
        if (DLOG)
            Log.d(TAG, "pause() called");
    }

    @Override
    public void resume() {
        if (DLOG)
            Log.d(TAG, "resume() called");
    }

    public float getLastKnownPlayerSpeed() {
        return mPlayerSpeed;
    }

    public MissionRunService getMissionRunService() {
        return mMissionRunService;
    }

    private void sendChaseStartedNotice() {
        if (DLOG_CHASE_STATE)
            Log.d(TAG, "sendChaseStartedNotice()");
        Notice n = new Notice(Notice.NoticeType.CHASE_STARTED, this);
        super.dispatchNotice(n);
    }

    private void sendChaseCompletedNotice() {
        if (DLOG_CHASE_STATE)
            Log.d(TAG, "sendChaseCompletedNotice() called");

        Notice n = new Notice(Notice.NoticeType.CHASE_COMPLETED, this);
        super.dispatchNotice(n);
    }

    private void sendAnnouncementNotice(String announcement) {
        AnnounceNotice n = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, announcement,
                false);
        super.dispatchNotice(n);
    }

    /**
     * The lag is truncated before formatting, so a lag of 42.8 is announced as 42.
     */
    public void announceZombieDistance(float zombieLag) {
        String zombieLagAnnouncement = mMissionRunService.getString(R.string.say_during_chase);
        sendAnnouncementNotice(String.format(zombieLagAnnouncement, (int) zombieLag));
    }

    private void announceZombieEvaded() {
        String zombieEvadedAnnouncement = mMissionRunService.getString(R.string.say_won_chase);
        sendAnnouncementNotice(zombieEvadedAnnouncement);
    }

    private void announcePlayerCaught(int itemsLost) {
        String playerCaughtAnnouncement;

        // Picks the phrase by count: 0 and 1 use fixed strings, and any higher count is formatted
        // into the plural string, for example 3.
        if (itemsLost == 0) {
            playerCaughtAnnouncement = mMissionRunService
                    .getString(R.string.say_lost_chase_no_drop);
        } else if (itemsLost == 1) {
            playerCaughtAnnouncement = mMissionRunService
                    .getString(R.string.say_lost_chase_singular);
        } else {
            String lostChasePluralAnnouncement = mMissionRunService
                    .getString(R.string.say_lost_chase_plural);

            playerCaughtAnnouncement = String.format(lostChasePluralAnnouncement, itemsLost);
        }
        sendAnnouncementNotice(playerCaughtAnnouncement);
    }

    // ---------------------------------------------------------------------------
    // AbstractManager methods
    // ---------------------------------------------------------------------------

    @Override
    public void handleNotice(Notice n) {
        if (DLOG_CHASE_STATE)
            Log.i(TAG, "Recieved Notice: " + n.getType());

        switch (n.getType()) {

            case START_CHASE:
                // Simulation mode starts the chase at a fixed 2 m/s; otherwise the speed is the
                // average over the last 30 seconds of updates.
                if (DebugConstants.DBG_SIM_CHASE) {
                    mPlayerSpeed = 2;
                    if (DebugConstants.DBG_SIM_CHASE)
                        Log.w(TAG, "Constants.DBG_SIM_CHASE - initialSpeed = " + mPlayerSpeed);
                } else {
                    mPlayerSpeed = getPlayerSpeedInLastSamplePeriod();
                }

                // build the ChaseTask and attempt to enter it...
                ChaseTask ct = new ChaseTask(mPlayerSpeed);
                // Whether the task actually runs is left to the base manager's enterTask.
                super.enterTask(ct);
                break;

            default:
                if (DLOG)
                    Log.e(TAG, "handleNotice() - no handler for notice: " + n.getType());
                break;
        }
    }

    @Override
    public void tick() {
        // Advances the shared ChaseEngine once per clock tick, whether or not a chase task is
        // current.
        ChaseEngine.INSTANCE.onTick();

        if (DebugConstants.DBG_SIM_CHASE) {

            // Simulated chase: feed the zombie's own speed when set to win, otherwise half the
            // player's initial speed.
            ChaseTask ct = (ChaseTask) super.getCurrentTask();
            // In simulation mode each tick also injects a fake delta, which goes through the same
            // path as a real distance update.
            if (null != ct) {
                onDistanceDeltaUpdate(DebugConstants.DBG_SIM_CHASE_WIN ? ct.getChaseEvent()
                        .getZombieSpeed() : (mPlayerSpeed * 0.5f));
            }
        }
    }

    private void releaseAudioFocus() {
        if (DLOG_AUDIOFOCUS)
            Log.d(TAG, "releaseAudioFocus() called");
        AudioFocusHelper audioFocusHelper = super.getAudioFocusHelper();
        Log.w(TAG, "audioFocusHelper null? " + (audioFocusHelper == null));
        audioFocusHelper.releaseAudioFocus();
    }

    // --------------------------------------------------------------------------------------
    // Task Related Methods - to override Manager
    // --------------------------------------------------------------------------------------

    @Override
    public void taskDidStart(Task t) {
        if (DLOG)
            Log.d(TAG, "taskDidStart()");

        AudioFocusHelper audioFocusHelper = super.getAudioFocusHelper();
        // Audio focus is taken on the music stream for the chase; an escape releases it in
        // taskDidFinish, and a capture releases it after the caught groan.
        audioFocusHelper.acquireAudioFocus(AudioManager.STREAM_MUSIC);
        super.taskDidStart(t);

        ChaseTask ct = (ChaseTask) t;
        // The chase event created in the task's beginTask is handed to the service.
        mMissionRunService.sendChaseEvent(ct.getChaseEvent());

        sendChaseStartedNotice();
    }

    @Override
    public void taskDidFinish(Task t) {
        if (DLOG)
            Log.d(TAG, "taskDidFinish()");

        ChaseTask ct = (ChaseTask) t;

        ChaseEngine.FINISH_STATES finishState = ct.getFinishState();

        switch (finishState) {
            // A capture costs items through the service and the announcement reflects how many;
            // audio focus is not released here but in onPlayerCaughtGroanCompleted.
            case RUNNER_CAUGHT:
                MissionRunService mrs = getMissionRunService();
                int itemsLost = mrs.doItemLoss();
                if (DLOG)
                    Log.d(TAG, "Items lost = " + itemsLost);
                announcePlayerCaught(itemsLost);
                break;

            // Escaping by distance or by timeout both release audio focus at once and play the
            // same evaded announcement.
            case RUNNER_ESCAPED_DISTANCE:
                releaseAudioFocus();
                announceZombieEvaded();
                break;

            case RUNNER_ESCAPED_TIMEOUT:
            	releaseAudioFocus();
                announceZombieEvaded();
                break;
        }

        // Runs for every finish state, including any the switch does not handle, before the
        // completion notice and the base manager's own bookkeeping.
        mMissionRunService.onChaseCompleted();

        sendChaseCompletedNotice();
        super.taskDidFinish(t);
    }

    // --------------------------------------------------------------------------------------
    // ChaseEngine Related Methods
    // --------------------------------------------------------------------------------------

    public int getNumSamplesInSamplePeriod() {
        int samples = 0;
        // Window start is now minus 30 s; with now at 100000 ms the cutoff is 70000 ms.
        long startTime = System.currentTimeMillis() - (SAMPLE_PERIOD_SEC * 1000);

        // loop over updates and check sample period
        DistanceUpdate du;
        // Walks newest to oldest and stops at the first update before the cutoff. With updates at
        // 65000, 75000 and 95000 ms and a cutoff of 70000 ms, the count is 2.
        for (int i = mDistanceUpdates.size() - 1; i >= 0; i--) {
            du = mDistanceUpdates.get(i);

            if (DLOG_CHASE_STATE)
                Log.d(TAG, "getNumSamplesInSamplePeriod() update[" + i + "] timestamp = "
                        + du.getTimestampMillisecond());

            // discard expired
            if (du.getTimestampMillisecond() < startTime) {
                // we discard it now & stop counting - all others will be older...
                break;
            }

            samples++;
        }

        if (DLOG)
            Log.d(TAG, "getNumSamplesInSamplePeriod() returning -> " + samples);
        return samples;
    }

    /**
     * Average player speed in meters per second over the updates received in the last sample
     * period.
     */
    public float getPlayerSpeedInLastSamplePeriod() {
        float distanceInLastSamplePeriod = 0;
        long avgSpeedTimeTakenSec = 0;

        // No updates gives 0 m/s, which the TOO_SLOW inhibitor counts as too slow.
        if (0 == mDistanceUpdates.size()) {
            return 0;
        }

        long lastTake = System.currentTimeMillis();
        long startTime = lastTake - (SAMPLE_PERIOD_SEC * 1000);
        DistanceUpdate lastDU = null;

        // loop over updates and check sample period
        DistanceUpdate du;
        // Sums the distances of all updates inside the window, newest first, and remembers the
        // oldest one reached.
        for (int i = mDistanceUpdates.size() - 1; i >= 0; i--) {
            du = mDistanceUpdates.get(i);
            if (DLOG_CHASE_STATE)
                Log.d(TAG, "getPlayerSpeedInLastSamplePeriod() update[" + i + "] timestamp = "
                        + du.getTimestampMillisecond());

            // discard expired
            if (du.getTimestampMillisecond() < startTime) {
                // we discard it now & stop counting - all others will be older...
                break;
            }

            distanceInLastSamplePeriod += du.getDistance();
            lastDU = du;
        }

        float avgSpeedMetersPerSec = 0;
        if (lastDU != null) {
            // Time span runs from the oldest update inside the window up to now, in whole seconds.
            long lastSampleDurBeyondLimitSec = (lastTake - lastDU.getTimestampMillisecond()) / 1000;
            avgSpeedTimeTakenSec = lastSampleDurBeyondLimitSec;
            if (avgSpeedTimeTakenSec != 0) {
                // Example: deltas of 5, 6 and 4 m received 20 s, 10 s and 1 s ago give 15 m over
                // 20 s, so 0.75 m/s. If every in-window update is under a second old, the span
                // truncates to 0 and the speed stays 0.
                avgSpeedMetersPerSec = distanceInLastSamplePeriod / avgSpeedTimeTakenSec;
            }
        }

        if (DLOG_CHASE_STATE) {
            Log.d(TAG, "distanceInLastPeriod = " + distanceInLastSamplePeriod);
            Log.d(TAG, "newest timestamp = " + lastTake + " and oldest in window profile = "
                    + (lastDU != null ? lastDU.getTimestampMillisecond() : "N/A"));
            Log.d(TAG, "avgSpeedTimeTakenSec = " + avgSpeedTimeTakenSec);
            Log.d(TAG, "avgSpeedMetersPerSec = " + avgSpeedMetersPerSec);
        }

        return avgSpeedMetersPerSec;
    }

    @Override
    public void onDistanceDeltaUpdate(float deltaEstimatedDistanceTravelled) {
        if (DebugConstants.DLOG_CHASE_STATS_TO_FILE) {
            Log.d(TAG, "onDistanceDeltaUpdate() " + deltaEstimatedDistanceTravelled + "m");
        }

        // Trims from the oldest end until there is room, so after the add the list holds at most
        // 60 updates.
        while (mDistanceUpdates.size() >= MAXIMUM_DISTANCE_UPDATES) {
            mDistanceUpdates.remove(0);
        }

        // Stamped with the same wall clock that the windowed scans compare against.
        DistanceUpdate du = new DistanceUpdate(deltaEstimatedDistanceTravelled, new Date()
                .getTime());
        mDistanceUpdates.add(du);

        // The average already includes the update just added.
        final float playerAverageSpeed = getPlayerSpeedInLastSamplePeriod();
        if (DebugConstants.DLOG_CHASE_STATS_TO_FILE) {
            DebugLogger.log(TAG, "playerAverageSpeed: " + playerAverageSpeed + "m/s",
                    DebugConstants.DLOG_CHASE_STATS_TO_FILE);
        }

        // Deltas reach the chase only while a task is current and the manager is executing it;
        // otherwise they are only recorded for the inhibitors.
        if (super.getCurrentTask() != null
                && super.getManagerState() == Manager.ManagerState.EXECUTING_TASK) {
            // Pass to ChaseEngine
            ChaseTask mCurrentChaseTask = (ChaseTask) super.getCurrentTask();

            boolean updateSuccess = mCurrentChaseTask.updateDistanceDelta(
                    deltaEstimatedDistanceTravelled, playerAverageSpeed);

            // A false result means ChaseEngine was not running, so no chase event update is sent
            // to the service.
            if (updateSuccess)
                mMissionRunService.sendChaseEventUpdate();
            else
                Log.w(TAG,
                        "failed to update current ChaseTask with distance delta... do not bother with a UI refresh...");
        }
    }

    // --------------------------------------------------------------------------------------
    // GroanListener Methods
    // --------------------------------------------------------------------------------------

    @Override
    public void onPlayerCaughtGroanCompleted() {
        if (DLOG_GROAN || DLOG)
            Log.i(TAG, "onPlayerCaughtGroanCompleted() releasing audio focus");

        // Completes the audio-focus release that taskDidFinish leaves out for RUNNER_CAUGHT.
        releaseAudioFocus();
    }

}
