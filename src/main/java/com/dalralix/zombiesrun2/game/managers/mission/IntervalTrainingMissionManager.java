package com.dalralix.zombiesrun2.game.managers.mission;

import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingManifest;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingMission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.intervaltraining.IntervalTrainingPlaylistGenerator;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Mission manager whose scene pool is a generated interval-training playlist rather than the
 * mission's own scenes. It also loops music once a chosen scene is next, and announces workout
 * completion after the mission-complete message.
 */
public class IntervalTrainingMissionManager extends MissionManager {

	// log tag
	public static final String TAG = "IntervalTrainingMissionManager";

	// desired logging
	public static final boolean DLOG = true;

	// clip codes used to build up key chunks of story
	public static final String CLIP_STORY_INTRO = "A";
	public static final String CLIP_JONES_INTRO = "B";
	public static final String CLIP_DEPART = "C";
	public static final String CLIP_FAST_PREP = "D";
	public static final String CLIP_SLOW_PREP = "E";
	public static final String CLIP_KILL = "F";
	public static final String CLIP_KILL_COUNT = "G";
	public static final String CLIP_CONTINUE = "H";
	public static final String CLIP_BREAK = "I";
	public static final String CLIP_JONES_OUTRO = "J";
	public static final String CLIP_STORY_OUTRO = "K";

	// further clip codes
	public static final String CLIP_RANDOM_CHAT = "X";
	public static final String CLIP_ACTIVITY_TIME = "TIME";
	public static final String CLIP_TIME_UPDATE = "UT";
	public static final String CLIP_RATIO_UPDATE = "UR";

	// workout used to build the playlist
	private IntervalTrainingWorkout mWorkout;

	// manifest of interval training clips
	private IntervalTrainingManifest mManifest;

	// once this scene is up next, music is looped indefinitely
	private Scene mFirstSceneWeHearMusicBefore;

	// set once the workout completion has been announced
	private boolean mWorkoutCompletedAnnounced = false;

	/**
	 * Sets the same flag as the base mission-complete announcement; the workout completion itself
	 * is announced only once.
	 */
	protected void announceWorkoutCompleted() {

		if (DLOG)
			Log.i(TAG, "announceWorkoutCompleted()");

		String say = mMissionRunService.getApplicationContext().getString(R.string.say_workout_complete);
		AnnounceNotice n = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, say);
		sendAnnounceNotice(n);

		// flag that we have announced the 'mission complete' message
		announceMissionCompleted = true;
		mWorkoutCompletedAnnounced = true;
	}

	public IntervalTrainingMissionManager(MissionRunService mrs, IntervalTrainingMission imission, IntervalTrainingWorkout iworkout) {

		super(mrs, imission);

		mWorkout = iworkout;

		// load up the interval training manifest file which contains IDs & durations of interval training audio clips
		mManifest = new IntervalTrainingManifest(RawStringHelper.getAsset(mMissionRunService, "shared/JSON/interval_training_manifest.json"));
	}

	@Override
	protected boolean assignScenesToScenePool() {

		IntervalTrainingPlaylistGenerator g = new IntervalTrainingPlaylistGenerator();

		// let's build up a playlist
		boolean isFirstRun = true;
		// This manager always builds the playlist as a first run.
		List<Scene> l = g.createPlaylist(isFirstRun, (IntervalTrainingMission)mMission, mWorkout, mManifest);

		// output diagnostic
		for (Scene s : l) Log.d(TAG, s.getCode());

		// done
		mScenePool = new ArrayList<Scene>(l);

		// we save this off, so we can tell when we should play music on repeat
		mFirstSceneWeHearMusicBefore = g.getFirstSceneWeHearMusicBefore();

		return true;
	}

	@Override
	public void handleNotice(Notice n) {

		if (DLOG) Log.i(TAG, "handleNotice() " + n.getType().toString());

		// when clip completes we can override mission manager and check if this one
		// is the scene that should cause us to loop music indefinitely

		switch (n.getType()) { // what sort of notice is this?
		
			case CLIP_COMPLETED:

				Scene peekedClip = peekNextScene();
				// This is an identity comparison. It matches because the pool holds the same Scene
				// objects the generator returned, not copies.
				if (peekedClip == mFirstSceneWeHearMusicBefore) {
					super.sendDoMusicForeverNotice();
				}

				// no scenes left and mission completion already announced, so announce the workout completion
				if (peekedClip == null && announceMissionCompleted && !mWorkoutCompletedAnnounced) {
					announceWorkoutCompleted();
				}

				break;

			default:
				break;
		}

		// Must stay after the peek above. The base class hands over the finished scene's kernel
		// and clears the current scene, which changes what peekNextScene returns.
		super.handleNotice(n);
	}

}
