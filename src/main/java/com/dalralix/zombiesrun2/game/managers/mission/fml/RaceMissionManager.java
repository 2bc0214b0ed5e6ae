package com.dalralix.zombiesrun2.game.managers.mission.fml;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateListener;
import com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager;

/**
 * A mission that starts each scene once the distance run passes the scene's cue point
 */
public class RaceMissionManager extends FmlMissionManager implements DistanceUpdateListener {

    private final static String TAG = "RaceMissionManager";
    private final static boolean debugLog = false;
    private final static boolean debugLogDistanceUpdateDelta = false;

    private long lastMilliseconds = 0L;
    private float mDistanceRunSoFar;

    public RaceMissionManager(MissionRunService registerTo, Mission mission, boolean resumeMission) {
        super(registerTo, mission, resumeMission);

        // prime the mission by extracting initial cue points
        // NB: we always start the next scene based on the peek of the first event
        // hence the slightly odd looking code below
        Scene firstScene = super.peekNextScene();
        // The counter starts at the first scene's cue, not zero, so later cues count from there.
        // With a first cue of 100 the counter starts at 100, and any positive delta makes that
        // scene due.
        if(firstScene != null) {
            mDistanceRunSoFar = firstScene.getCue();
        }

        // register for distance updates
        DistanceUpdateManager delegate = mMissionRunService.getDistanceUpdateManager();
        if(delegate != null) {
            delegate.registerDistanceUpdateListener(this);
        }
    }

    @Override
    public void purge() {
        // Unregister before the state is reset so no further distance deltas arrive for this
        // manager.
        DistanceUpdateManager delegate = mMissionRunService.getDistanceUpdateManager();
        if(delegate != null) {
            delegate.unregisterDistanceUpdateListener(this);
        }
        mDistanceRunSoFar = 0;
        super.purge();
    }

    @Override
    public void tick(double wallClock) {
        super.tick(wallClock);
        // Scene checks run only when timeHasPassed(5.0, wallClock) allows. At most one scene
        // starts per passing check, even if several cues have been passed.
        if(super.timeHasPassed(5.0, wallClock)) {
            if(mScenePool.size() > 0) {
                Scene peekedNextScene = super.peekNextScene();
                if(peekedNextScene == null) {
                    return;
                }
                double nextCuePoint = peekedNextScene.getCue();
                // The comparison is strict: a counter exactly equal to the cue does not start the
                // scene. With a counter of 150, a scene cued at 140 is due but one cued at 150 is
                // not.
                boolean nextSceneDue = mDistanceRunSoFar > nextCuePoint;

                if(nextSceneDue) {
                    super.startNextScene();
                }
            }
        }
    }

    @Override
    public void onDistanceDeltaUpdate(float deltaEstimatedDistanceTravelled) {
        // Deltas that arrive while stopped, paused or unregistered are dropped, not buffered, so
        // that distance never counts towards any cue.
        if(super.getManagerState() == Manager.ManagerState.STOPPED || super.getManagerState() == Manager.ManagerState.PAUSED || !super.isRegisteredWithEngine()) { return; }

        mDistanceRunSoFar = mDistanceRunSoFar + deltaEstimatedDistanceTravelled;
    }

    @Override
    public void handleNotice(Notice notice) {
        Notice.NoticeType type = notice.getType();
        switch(type) {

            case CLIP_COMPLETED:
                // reset flag and handover to the next clip
                mClipPlaying = false;

                // notify handover for current scene
                super.doCurrentSceneHandover();

                // send a restart music forever notice
                super.sendDoMusicForeverNotice();

                mMissionRunService.onSceneCompleted(mCurrentScene);
                // Cleared only after the service has been told which scene completed.
                mCurrentScene = null;

                // if we have just played the final clip in the mMission
                // send a notice to say we have completed the mission
                if(super.peekNextScene() == null && !announceMissionCompleted) {
                    super.announceMissionCompleted();
                    super.onLastMissionSceneCompleted(); // local callback, sort of a "doOnce"
                    mMissionRunService.onLastMissionSceneCompleted(); // inform complete to mission run service
                }

                break;

            default:
                super.handleNotice(notice);
                break;

        }
    }

}
