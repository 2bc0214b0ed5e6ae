package com.dalralix.zombiesrun2.game.managers.mission.fml;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.game.MissionRunService;

/**
 * A mission that plays scenes in the FML format
 */
public class StoryMissionManager extends FmlMissionManager {

    /**
     * Adds nothing of its own; the scene pool and the resume kernel are set up by
     * FmlMissionManager.
     */
    public StoryMissionManager(MissionRunService registerTo, Mission mission, boolean resumeMission) {
        super(registerTo, mission, resumeMission);

    }
}
