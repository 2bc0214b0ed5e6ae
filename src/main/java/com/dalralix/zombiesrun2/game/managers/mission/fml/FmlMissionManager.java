/*
 * Builds the scene pool for a mission and picks the kernel it starts from: the mission's own
 * kernel for a fresh run, or, when resuming, the kernel of the last scene played once played
 * scenes have been dropped from the pool.
 */
package com.dalralix.zombiesrun2.game.managers.mission.fml;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.mission.MissionManager;

/**
 * A mission that plays scenes in the FML format
 */
public abstract class FmlMissionManager extends MissionManager {

    private final boolean debugLog = false;
    private final boolean debugLogScenePool = false;
    private final String TAG = "FmlMissionManager";

    public FmlMissionManager(MissionRunService registerTo, Mission mission, boolean resumeMission) {
        super(registerTo, mission);
        Log.i(TAG, "FmlMissionManager() for " + mission.getName());

        // The pool must be filled here before played scenes can be removed from it on resume.
        assignScenesToScenePool();

        String kernel = mMission.getKernel();
        if(resumeMission) {
            removePlayedScenesFromScenePool();

            // resume from the kernel of the last scene played, if any
            Scene lastScenePlayed = mMissionRunService.getLastScenePlayed();
            // If no scene has been played yet, the mission's own kernel is kept.
            if(lastScenePlayed != null) {
                kernel = lastScenePlayed.getKernel();
            }
        }

        super.setKernel(kernel);
    }
}
