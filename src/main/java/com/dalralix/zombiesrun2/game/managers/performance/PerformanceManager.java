/*
 * Tracks the runner's distance and announces each new whole unit passed, in kilometres or miles.
 * performanceUpdate converts and stores the distance, compares its floor with the milestones
 * already counted, and enters a DistanceTask. When that task runs, it calls back into
 * onDistanceTask, which dispatches an AnnounceNotice built from the stored distance and the engine
 * wall clock. handleNotice sets and clears two inhibitors registered with the base Manager from
 * clip, story-standby and chase notices. setDistanceUnits must be called before a milestone is
 * announced, because the message builder switches on the unit.
 */
package com.dalralix.zombiesrun2.game.managers.performance;

import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.SimpleInhibitor;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;
import com.dalralix.zombiesrun2.game.managers.mission.StandbyStoryNotice;

public class PerformanceManager extends Manager {
	private static final String TAG = "PerformanceManager";
	private static final boolean debugLog = false;
	
	private MissionRunService mMissionRunService;
	/**
	 * Held in the selected unit, so after conversion it is miles rather than kilometres.
	 */
	private float mDistanceTravelled;
	private Constants.DISTANCE_UNITS mDistanceUnits;

    /**
     * The highest whole unit already counted; it starts at 0, so the first milestone fires when
     * the distance reaches 1.0.
     */
    private int mDistanceMilestonesPassed = 0;
    /**
     * When false, milestones are still counted in performanceUpdate, but no task is entered.
     */
    private boolean mAnnouncementsEnabled;

    private SimpleInhibitor isMissionBlockingInhibitor = new SimpleInhibitor("isMissionBlocking");
    private SimpleInhibitor isChaseBlockingInhibitor = new SimpleInhibitor("isChasedBlocking");

	public PerformanceManager(MissionRunService service, boolean distanceNotificationsEnabled) {
		super();

        // Both are registered with the base manager, so their state applies to this manager's
        // tasks.
        addInhibitor(isChaseBlockingInhibitor);
        addInhibitor(isMissionBlockingInhibitor);

        mMissionRunService = service;
        mAnnouncementsEnabled = distanceNotificationsEnabled;
	}
    /**
     * Called from performanceUpdate once per newly crossed whole unit.
     */
    public void onPerformanceMilestoneAchieved() {
        if (mAnnouncementsEnabled) {
            super.enterTask(new DistanceTask());
        }
    }

    private String buildMilestoneAchievementMessage() {
        //Time -------------------------
        long elapsedRunTime = getEngine().getWallClock();
        // The wall clock value is split directly into hours, minutes and seconds, for example 3725
        // gives 1 h, 2 min, 5 s.
        double elapsedRunSecs =  elapsedRunTime;
        int hours = (int)Math.floor(elapsedRunSecs / (60*60));
        int mins = Math.max((int)Math.floor((elapsedRunSecs- (hours*60*60)) / 60),0);
        int secs = Math.max((int)Math.floor(elapsedRunSecs - (hours*60*60) - (mins*60)),0);

        //Distance    --------------
        boolean distanceHalfWholeNumberTest = (mDistanceTravelled - Math.floor(mDistanceTravelled)) < 0.1 ? true : false;
        String sentenceDistance = "";
        if (distanceHalfWholeNumberTest){
            int distanceWhole = (int)Math.floor(mDistanceTravelled);
            //call #.0 a whole number
            switch (mDistanceUnits) {
                case KILOMETRES:
                    sentenceDistance = (distanceWhole == 1)?
                            String.format("%d kilometer", distanceWhole):
                            String.format("%d kilometers", distanceWhole);
                    break;
                case MILES:
                    sentenceDistance = (distanceWhole == 1)?
                            String.format("%d mile", distanceWhole):
                            String.format("%d miles", distanceWhole);
                    break;
            }
        } else {
            switch (mDistanceUnits) {
                case KILOMETRES:
                    sentenceDistance = String.format("%.1f kilometers", mDistanceTravelled);
                    break;
                case MILES:
                    sentenceDistance = String.format("%.1f miles", mDistanceTravelled);
                    break;
            }
        }

        // Sentence: "Distance x, after d hours e minutes f seconds."

        String h = "";
        String m = "";
        String s = "";

        if (hours == 1){
            h = String.format("%d hour", hours);
        } else if (hours > 1) {
            h = String.format("%d hours", hours);
        }

        if (mins == 1){
            m = String.format("%d minute", mins);
        } else if (mins > 1) {
            m = String.format("%d minutes", mins);
        }

        if (secs == 1){
            s = String.format("%d second", secs);
        } else if (secs > 1) {
            s = String.format("%d seconds", secs);
        }


        String displayString = String.format("Distance %s, after %s %s %s.",
                sentenceDistance,
                h,m,s);
        return displayString;
    }

	/**
	 * This uses whatever distance was last stored, so it describes the moment the task runs rather
	 * than the exact milestone.
	 */
	public void onDistanceTask(){

        AnnounceNotice announceNotice = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, buildMilestoneAchievementMessage());
        super.dispatchNotice(announceNotice);
	}

	@Override
	public void handleNotice(Notice notice) {
		// Notice types not listed here leave both inhibitors unchanged.
		switch(notice.getType()){
            case CLIP_STARTED:
            isMissionBlockingInhibitor.setInhibiting(true);
            break;
            case STORY_STANDBY:
                StandbyStoryNotice standbyStoryNotice = (StandbyStoryNotice)notice;
                // The same 21.0 threshold is used by RandomPickupManager; below it the mission
                // inhibitor is held on, otherwise it is released.
                if (standbyStoryNotice.isLessThan(21.0, mMissionRunService.getEngine())) {
                    Log.d(TAG, "\t isMissionBlockingInhibitor TRUE");
                    isMissionBlockingInhibitor.setInhibiting(true);
                } else {
                    Log.d(TAG, "\t isMissionBlockingInhibitor FALSE");
                    isMissionBlockingInhibitor.setInhibiting(false);
                }
                break;
            case CLIP_COMPLETED:
                isMissionBlockingInhibitor.setInhibiting(false);
                break;
            case CHASE_STARTED:
                isChaseBlockingInhibitor.setInhibiting(true);
                break;
            case CHASE_COMPLETED:
                isChaseBlockingInhibitor.setInhibiting(false);
                break;
		}
	}

    public void setDistanceUnits(Constants.DISTANCE_UNITS distanceUnits) {
        mDistanceUnits = distanceUnits;
    }

    public void updateDistance(float distance) {
        mDistanceTravelled = distance;
    }

	/**
	 * The input is always kilometres. For example, 3.4 km in miles becomes about 2.11, and its
	 * floor of 2 exceeds a stored count of 1, so the count becomes 2 and one announcement follows.
	 * A jump across several units also gives only one announcement.
	 */
	public void performanceUpdate(float distanceKm) {

        if (mDistanceUnits == Constants.DISTANCE_UNITS.MILES) {
            // This is the standard kilometre-to-mile factor.
            distanceKm *= 0.62137f;
        }
		updateDistance(distanceKm);

        //check if given distance triggers a milestone
        if (Math.floor(distanceKm) > mDistanceMilestonesPassed){
            mDistanceMilestonesPassed = (int)Math.floor(distanceKm);
            onPerformanceMilestoneAchieved();
        }
	}
}
