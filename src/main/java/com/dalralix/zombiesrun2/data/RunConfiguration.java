/*
 * Mutable set of parameters for starting a run: the mission, whether resuming is allowed, an
 * optional user-chosen starting decision and a workout id. This is the argument
 * RunCoordinator.startRun takes.
 */
package com.dalralix.zombiesrun2.data;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;

public class RunConfiguration {

    private Mission mMission;
    private boolean allowResume;
    private String mUserSpecifiedStartingDecision;
    /**
     * Stays 0 unless setWorkoutId is called.
     */
    private int mWorkoutId;

    public Mission getMission() {
        return mMission;
    }
    public void setMission(Mission mMission) {
        this.mMission = mMission;
    }
    public boolean isAllowResume() {
        return allowResume;
    }
    public void setAllowResume(boolean allowResume) {
        this.allowResume = allowResume;
    }
    public String getUserSpecifiedStartingDecision() {
        return mUserSpecifiedStartingDecision;
    }
    public void setUserSpecifiedStartingDecision(String mUserSpecifiedStartingDecision) {
        this.mUserSpecifiedStartingDecision = mUserSpecifiedStartingDecision;
    }
    public void setWorkoutId(int workoutId) { this.mWorkoutId = workoutId; }
    public int getWorkoutId() { return this.mWorkoutId; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RunConfiguration {");
        // Dereferences mMission, so a mission must be set before toString is called; an unset
        // starting decision is printed as the text "null".
        sb.append("\n\t Mission: "+mMission.getName() + " - " + mMission.getCode());
        sb.append("\n\t allowResume: "+isAllowResume());
        sb.append("\n\t userSpecifiedStartingDecision: "+(getUserSpecifiedStartingDecision()==null? "null":getUserSpecifiedStartingDecision()));
        sb.append("\n\t workoutId: "+getWorkoutId());
        sb.append("\n}");
        return sb.toString();
    }

}
