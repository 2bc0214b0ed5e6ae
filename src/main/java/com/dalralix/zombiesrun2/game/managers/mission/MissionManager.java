package com.dalralix.zombiesrun2.game.managers.mission;

import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.data.models.pickups.ScriptedPickup;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.engine.base.ScheduleManager;
import com.dalralix.zombiesrun2.engine.base.ScheduledEvent;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnounceNotice;
import com.dalralix.zombiesrun2.game.managers.clip.ClipStartedNotice;
import com.dalralix.zombiesrun2.game.managers.collect.CollectNotice;
import com.dalralix.zombiesrun2.game.managers.music.MusicDoneNotice;
import com.dalralix.zombiesrun2.game.managers.music.MusicDueToEndNotice;
import com.dalralix.zombiesrun2.game.managers.randompickup.NewIFTNotice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Picks scenes from a pool by kernel letters, alternates story clips with music through notices,
 * and schedules each scene's scripted pickups and chases.
 */
public abstract class MissionManager extends ScheduleManager {

	// log tag
	private static final String TAG = "MissionManager";
	
	// desired logging
	private static final boolean debugLogRemoveScenesFromPool = false;
	private static final boolean debugLogStandbyState = false;
	
	private static final boolean debugLog = false;
	private static final boolean debugLogNextSceneSelection = false;
	private static final boolean debugLogNextSceneSelectionFullList = false;
	private static final boolean debugLogPeekNextScene = false;
	private static final boolean debugLogCheckStandby = false;
	private static final boolean debugRegularAnnounce = false;
	private static final boolean DLOG_FML_CAN_PLAY = false;
	
	// This ENUM is used to track what stage in the story approach we're at
	// It is used to prevent calling play loop at every step of the approach
	private enum StandbyState {
		NO_STANDBY,
		STANDBY_2MIN,
		STANDBY_20SEC,
		OVERSHOOT
	}
	
	// debug switches for scripted events
	private static final boolean debugDisableScriptedArtefacts = false; // debug disables scripted artefacts throughout a mission
	private static final boolean debugDisableScriptedItems = false; // debug disables scripted items throughout a mission
	private static final boolean debugDisableScriptedChases = false; // debug disables scripted chases throughout a mission

	// just a subset of scenes
	protected ArrayList<Scene> mScenePool;
	protected String mKernel;
	protected boolean mClipPlaying = false;

	// used to select the next clip from a kernel
	private ArrayList<String> mKernelQueue = new ArrayList<String>();

	/**
	 * Same units as the engine wall clock; checkStandby treats 120 as two minutes.
	 */
	private double nextStoryStarting = 0; // wall clock time the next story scene is due
	private StandbyState storyStandybyState;

	private Notice replayNotice;

	private boolean mStoryStandbyUpdatesEnabled;

	protected Mission mMission;
	protected MissionRunService mMissionRunService;
	protected boolean announceMissionCompleted;
	protected Scene mCurrentScene;

	public MissionManager(MissionRunService mrs, Mission mission) {

		// Starting at OVERSHOOT keeps checkStandby silent until MUSIC_DUE_TO_END sets a story time
		// and resets the state to NO_STANDBY.
		this.setStandbyState(StandbyState.OVERSHOOT);
		announceMissionCompleted = false;

		// keep mission ref
		mMission = mission;
		mMissionRunService = mrs;

		mCurrentScene = null;
		mStoryStandbyUpdatesEnabled = true;
	}

	@Override
	public void purge() {
		// After purge, any path that reaches the mission or service fails with a
		// NullPointerException.
		mMission = null;
		mMissionRunService = null;
	}
	
	private void setStandbyState(final StandbyState standbyState) {
		storyStandybyState = standbyState;
	}

	public StandbyState getStandbyState() {
		return storyStandybyState;
	}
	
	public void setKernel(String kernel) {
		mKernel = kernel;
	}

	/**
	 * Returns false and leaves the pool unassigned when the mission has no scenes.
	 */
	protected boolean assignScenesToScenePool() {

		boolean success = false;

		if (mMission.hasScenes()) {

			// keep a pool of scenes
			mScenePool = mMission.getAllScenes();

			success = true;
		} else {
			Log.e(TAG, "THIS MISSION HAS NO SCENES!");
		}

		return success;
	}

	/**
	 * Codes with no scene in the pool give null, and removing null from an ArrayList changes
	 * nothing, so unknown codes are ignored.
	 */
	protected void removePlayedScenesFromScenePool() {

		ArrayList<String> playedSceneCodes = mMissionRunService.getAllPlayedSceneCodes();
		for(String playedSceneCode : playedSceneCodes) {
			removeSceneFromPool(findSceneInPool(playedSceneCode));
		}
	}

	/**
	 * Collects scenes whose slice matches any letter of the element, grouped by letter. A repeated
	 * letter, as in "AA", adds the same scenes twice.
	 */
	protected ArrayList<Scene> selectScenesFromPool(String kernelElement, ArrayList<Scene> pool) {
		
		ArrayList<Scene> candidateList = new ArrayList<Scene>();
		
		for (int i = 0; i < kernelElement.length(); i++) // Each slice in a kernel element
		{
			// Convert this character to a string to save casting it below
			String sliceString = "" + kernelElement.charAt(i);

			for (Scene scene : pool)
			{
				if (scene.getSlice() == Scene.getSliceIdFromString(sliceString))
				{
					candidateList.add(scene);
				}
			}
		}
		
		return candidateList;
	}
	
	/**
	 * Selects the first scene in list that can be played according to 
	 * the values in it's fml string
	 * 
	 * @param list candidate scenes in order of preference
	 * @return first scene passing its FML check, or null if none does
	 */
	protected Scene selectFirstFmlPassedScene(ArrayList<Scene> list)
	{		
		Scene fmlPassedScene = null;
		
		for (Scene scene : list)
		{
			String canPlayFMLString = scene.getCanPlayFML();
			boolean passFMLCheck = checkFML(canPlayFMLString);
			
			if (passFMLCheck) 
			{
				fmlPassedScene = scene;
				break;
			}
		}
		
		return fmlPassedScene;
	}

	/**
	 * Removes only the first equal occurrence.
	 */
	private void removeSceneFromPool(Scene scene) {
		mScenePool.remove(scene);
	}

	private Scene findSceneInPool(String sceneCode) {

		Scene foundScene = null;

		for (Scene s : mScenePool) {

			if (s.getCode().equals(sceneCode)) {
				foundScene = s;
				break;
			}
		}

		return foundScene;
	}

	private void addToKernelQueue(String slice) {

		if (slice != null) {
			mKernelQueue.add(slice);
		}
	}

	/**
	 * This will return the next scene (player can hear as the next scene)
	 * However it will not remove it from the pool, or mMission, so it should
	 * be called again to get what IS actually the next scene
	 * @return next scene to be played if possible
	 */
	protected Scene peekNextScene() {

		Scene nextScene = null;

		// reset kernel element queue
		mKernelQueue.clear();

		// break down our comma-separated kernel into kernel elements
		// each of which may represent a full slice set or partial slice set
		StringTokenizer st = new StringTokenizer(mKernel, ",");

		// iterate through the kernel elements
		for (int tokenCount = 0; st.hasMoreTokens();) {

			// retrieve kernel element
			String t = st.nextToken();

			// sanitize the token by removing any non A-Za-z characters
			t = t.replaceAll("[^a-zA-Z]", "");

			// if we have a token
			if (!t.isEmpty()) {

				// Example: kernel " a1 , b-c ,9" gives elements "A" and "BC". Elements left empty
				// after stripping are dropped.
				addToKernelQueue(t.toUpperCase());

				tokenCount++;
			}
		}

		// candidate scenes for the current kernel element
		ArrayList<Scene> candidateList = new ArrayList<Scene>();

		Scene scene;
		
		// iterate through kernel elements looking for a playable scene
		for (String kernelElement : mKernelQueue) {

			// reset list and rebuild each time
			candidateList = selectScenesFromPool(kernelElement, mScenePool);

			// Did we find matches for these scenes
			if (!candidateList.isEmpty()) {

				// Shuffle the list
				Collections.shuffle(candidateList);

				// After the shuffle, passes sort candidates by ascending seq and swap equal-seq
				// neighbours at random. The loop ends only after a full pass makes no swap.
				boolean hasChanged;

				do { // repeatedly re-order until no change is detected in the list

					hasChanged = false;

					for (int i = 0; i < (candidateList.size() - 1); i++) {
						// Determine if we need to swap these two members in the list
						boolean doSwap = false; // doSwap set to TRUE if the positions in the list need to flip-flop

						if (candidateList.get(i).getSeq() > candidateList.get(i + 1).getSeq()) {
							doSwap = true;
						} else if (candidateList.get(i).getSeq() == candidateList.get(i + 1).getSeq()) {

							Random r = new Random(System.currentTimeMillis());
							doSwap = r.nextBoolean();
						}

						if (doSwap) // flip positions!
						{
							Scene tmp = candidateList.get(i);
							candidateList.set(i, candidateList.get(i + 1));
							candidateList.set(i + 1, tmp);

							hasChanged = true;
						}
					}

					// check once more before quitting loop as there may have been more than one swap
					// keep track of swaps in a boolean called hasChanged

				} while (hasChanged);

				// make sure the scene we pick can be played
				// loop through until we find one that passes the FMLCheck
				// Or there are no more left
				scene = selectFirstFmlPassedScene(candidateList);

				// Kernel elements are tried in order. If no candidate in this element passes its
				// FML check, the next element is tried.
				if (scene != null) {

					// we have a scene, so select it and break out of the loop
					nextScene = scene;
					break;
				}
			}
		}

		// Null means no kernel element yielded a playable scene. Callers treat this as no scene
		// left.
		return nextScene;
	}
	private boolean checkFML(String fmlString)
	{
		return ZombiesRunMainActivity.getFMLEngine().evaluateFML(fmlString);
	}
	
	/**
	 * Bleep notice hook; currently sends nothing
	 */
	private void sendBleepNotice() {
	}

	/**
	 * Request an application to say some text [via text to speech] right now
	 * @see AnnounceNotice
	 * @param m AnnounceNotice to dispatch
	 */
	protected void sendAnnounceNotice(AnnounceNotice m) {
		 super.dispatchNotice(m);
	}

	/**
	 * Request an application to play some music
	 */
	private void sendDoMusicNotice() {
		super.dispatchNotice(new Notice(Notice.NoticeType.DO_MUSIC, this));
	}
	
	protected void sendDoMusicForeverNotice() {
		super.dispatchNotice(new Notice(Notice.NoticeType.DO_MUSIC_FOREVER, this));
	}

	/**
	 * Send a start story notice to all listeners
	 * @param s the next scene to be executed
	 * @see StartStoryNotice
	 */
	private void sendStartStoryNotice(Scene s) {
		StartStoryNotice mssn = new StartStoryNotice(this, s);
		super.dispatchNotice(mssn);
	}

	/**
	 * Sends a scene standby notice
	 */
	private void sendStandbyNotice() {
		super.dispatchNotice(new StandbyStoryNotice(this, nextStoryStarting));
	}

	private void sendNewIFTNotice(Scene sceneToStart) {
		String iftCode = sceneToStart.getIFTCode();
		super.dispatchNotice(new NewIFTNotice(this, mMission.getIFT(iftCode), iftCode));
	}

	private void sendCollectNotice(ScriptedPickup item) {
		ArrayList<Pickup> l = new ArrayList<Pickup>();
		l.add(item);
		CollectNotice n = new CollectNotice(this, l, true);
		super.dispatchNotice(n);
	}
	
	
	private void sendScriptedChaseSoonNotice() {
		super.dispatchNotice(new Notice(Notice.NoticeType.SCRIPTED_CHASE_SOON, this));
	}

	private void sendStartChaseNotice() {
		Notice n = new Notice(Notice.NoticeType.START_CHASE, this);
		super.dispatchNotice(n);
	}
	
	/**
	 * Tell the app the mission is complete
	 */
	protected void announceMissionCompleted() {

		sendBleepNotice();

		String say = mMissionRunService.getApplicationContext().getString(R.string.say_mission_complete);
		AnnounceNotice n = new AnnounceNotice(Notice.NoticeType.ANNOUNCE, this, say);
		sendAnnounceNotice(n);

		// flag that we have announced the 'mission complete' message
		announceMissionCompleted = true;
	}

	/**
	 * Each threshold sends one standby notice. The 20-second branch is tested first, so at 15 s
	 * from NO_STANDBY only one notice is sent and the two-minute stage is skipped. At 90 s the
	 * state becomes STANDBY_2MIN. A negative time sets OVERSHOOT without a notice.
	 */
	private void checkStandby() {

		double timeUntilStory = nextStoryStarting - super.getEngine().getWallClock();

		if(timeUntilStory < 0) {
			// story start time has passed
			this.setStandbyState(StandbyState.OVERSHOOT);
		}
		else if(storyStandybyState.ordinal() < StandbyState.STANDBY_20SEC.ordinal()
				&& timeUntilStory < 20) {
			// standingby: time to sort out next scene
			this.sendStandbyNotice();
			this.setStandbyState(StandbyState.STANDBY_20SEC); // don't trigger standby again
		}
		else if(storyStandybyState.ordinal() < StandbyState.STANDBY_2MIN.ordinal()
				&& timeUntilStory < 120) { // start standby at 2 mins
			// standingby: time to sort out next scene
			this.sendStandbyNotice();
			this.setStandbyState(StandbyState.STANDBY_2MIN); // don't trigger standby again
		}
	}

	protected void scheduleScriptedEvents() {

		// Unfired events of the previous scene are dropped. New times count from this call, which
		// is made when the scene's clip completes.
		super.cancelScheduledEvents();
		super.resetInternalClock();

		// planned pickup items
		if (!debugDisableScriptedItems)
		{
			// Needs mCurrentScene to be non-null; doCurrentSceneHandover checks this first.
			ArrayList<ScriptedPickup> scriptedPickups = mCurrentScene.getScriptedPickups();
			for(ScriptedPickup item : scriptedPickups) {

				ScheduledEvent scheduledPickupEvent = new ScheduledEvent(
						ScheduledEvent.EventType.SCRIPTED_PICKUP,
						ScheduledEvent.ClockType.SCHEDULE_MANAGER_CLOCK,
						item.getTime(),
						this);
				scheduledPickupEvent.setParameter(item);

				Log.i(TAG, "\t scheduleEvent here -> " + item.toString());

				super.scheduleEvent(scheduledPickupEvent);

			}
		}

		// planned chase music
		if (!debugDisableScriptedChases)
		{
			ArrayList<Integer> scriptedChases = mCurrentScene.getScriptedChases();
			for(Integer item : scriptedChases) {

				double timeIndex = item.doubleValue();
				ScheduledEvent scheduledChaseEvent = new ScheduledEvent(
					ScheduledEvent.EventType.SCRITPED_CHASE,
					ScheduledEvent.ClockType.SCHEDULE_MANAGER_CLOCK,
					timeIndex,
					this);

				Log.i(TAG, "\t scheduleEvent - scriptedChase for scene " + mCurrentScene.getCode() + " with timeIndex " + timeIndex);

				super.scheduleEvent(scheduledChaseEvent);

			}
			// wild chases wait for the scripted one
			if (!scriptedChases.isEmpty()) {
				sendScriptedChaseSoonNotice();
			}
		}
	}

	/**
	 * The finished scene's kernel decides which slices may follow it.
	 */
	protected void doCurrentSceneHandover() {

		if (mCurrentScene != null)
		{
			// set the kernel to play up next, this will be the default
			setKernel(mCurrentScene.getKernel());

			// schedule in any scene-specific tasks, such as pickups mid-scene or chase music
			scheduleScriptedEvents();
		}
		else {
			Log.e(TAG, "CLIP_COMPLETED but we don't have a current scene?! WTF?!");
		}

	}

	@Override
	public void start() {
		super.start();

		// no clip is playing yet
		mClipPlaying = false;

		// jump to next scene for kick off
		boolean success = startNextScene();
		// With no playable scene at start, the run falls back to music.
		if(!success) {
			// if no scene, get music going
			sendDoMusicNotice();
		}
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void stop() {
		mClipPlaying = false;
		super.stop();
	}

	@Override
	public void handleNotice(Notice n) {

		int clipManagerQueueSize = 0;
		Scene peekedClip;

		switch (n.getType()) { // what sort of notice is this?

		case CLIP_STARTED: // clip has started

			mClipPlaying = true;

			clipManagerQueueSize = ((ClipStartedNotice)n).getClipsInQueueCount();

			// if we have no more clips to play, and no more scenes, then give user notice
			peekedClip = peekNextScene();

			// Fires only when no scene is left and the clip manager reports a queue count of
			// exactly 1 for this start.
			if(peekedClip == null && clipManagerQueueSize == 1) {
				mMissionRunService.onLastMissionSceneStarted();
			}

			break;

		case CLIP_COMPLETED: // clip has completed

			mClipPlaying = false;

			// hand over to the kernel and scripted events of the scene that just finished
			doCurrentSceneHandover();

			// Music always follows a completed clip, including the last one.
			sendDoMusicNotice();

			// report the scene as completed
			mMissionRunService.onSceneCompleted(mCurrentScene);

			// purge reference to current scene
			mCurrentScene = null;

			// check if they get to 'mission complete' yet...
			if(peekNextScene() == null && announceMissionCompleted == false) {

				// do 'mission complete' NOW
				announceMissionCompleted();
				
				//Note: must be called after this method's completion
				// is reported, since callback will trigger stopping this mission
				onLastMissionSceneCompleted();
				mMissionRunService.onLastMissionSceneCompleted();

				return;
			}

			break;

		case MUSIC_DONE: // music played through fully

			MusicDoneNotice mn = (MusicDoneNotice) n;

			// A new scene starts only after enough music; otherwise music simply continues.
			if (mn.hasPlayedEnoughMusic()) {

				// only start another clip if we got enough music
				boolean success = startNextScene();
				if(!success) {
					// if no scene, get music going
					sendDoMusicNotice();
				}
			}
			else { // just carry on making music, nothing else to do
				sendDoMusicNotice();
			}

			break;

		case MUSIC_DUE_TO_END: // indication that music is about to finish

			// mScenePool must be assigned by now. Resetting to NO_STANDBY lets both standby
			// thresholds fire again for the new story time.
			if(mScenePool.size() > 0) {
				MusicDueToEndNotice mden = (MusicDueToEndNotice)n;
				nextStoryStarting = (mden).getWallTime();
				this.setStandbyState(StandbyState.NO_STANDBY);
				
				mStoryStandbyUpdatesEnabled = mden.isStoryStandbyUpdatesEnabled();
				Log.i(TAG, "\t mStoryStandbyUpdatesEnabled" + mStoryStandbyUpdatesEnabled);
				if(mStoryStandbyUpdatesEnabled) this.sendStandbyNotice();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Standby checks run only between clips and only while the last MUSIC_DUE_TO_END allowed
	 * standby updates.
	 */
	@Override
	public void tick(double t) {

		// increase internal clock
		super.tick(t);
		
		// no clip playing, so keep an eye on the approaching story
		if(!mClipPlaying && mStoryStandbyUpdatesEnabled) this.checkStandby();

	}

	@Override
	public void triggerEvent(ScheduledEvent event) {

		switch (event.getType())
		{
		// The parameter is the ScriptedPickup attached in scheduleScriptedEvents.
		case SCRIPTED_PICKUP:
			ScriptedPickup item = (ScriptedPickup)event.getParameter();

			sendCollectNotice(item);

			break;

		case SCRITPED_CHASE:
			sendStartChaseNotice();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Start next scene in pool, dispatching asset changing
	 * notices
	 * @return TRUE if nextScene was found (and therefore started) else FALSE
	 */
	protected boolean startNextScene() {

		// get next scene to play
		Scene nextScene = peekNextScene();

		boolean success = (nextScene != null);

		if (success)
		{
			// The scene is removed before starting, so later peeks cannot choose it again.
			removeSceneFromPool(nextScene);

			// assign as being the current scene
			mCurrentScene = nextScene;

			// run it all together!
			startScene(nextScene);
		}

		return success;
	}

	/**
	 * Order: the service hears of the scene first, then the story clip is requested, then the
	 * scene's IFT is sent.
	 */
	protected void startScene(Scene nextScene)
	{
		// report the new scene before its audio starts
		mMissionRunService.sendSceneStartedEvent(nextScene);

		// signal start story scene clip!
		sendStartStoryNotice(nextScene);

		// signal a new IFT
		sendNewIFTNotice(nextScene);
	}
	
	/**
	 * Prints a list of candidate scenes that can be played
	 * @param candidateList scenes to print
	 */
	private void debugPrintCandidateList(ArrayList<Scene> candidateList)
	{
		Log.i(TAG, "debugPrintCandidateList()");
		for (Scene s : candidateList) Log.w(TAG, s.toString());
	}

	/**
	 * Prints out all scenes in pool
	 */
	protected void debugPrintScenePool()
	{
		for (Scene s : mScenePool) Log.w(TAG, s.toString());
	}

	protected void onLastMissionSceneCompleted() {
		// Is called after handling announceMissionCompleted, to
		// ensure it has been announced before stopping audio
	}

	/**
	 * Steps through scene selection until no scene is left, logging each pick
	 */
	public void debugTestSceneSelection() {

		Log.d(TAG, "debugTestSceneSelection()");
		Log.d(TAG, "\n\n**************************************");

		Scene nextScene = peekNextScene();

		do {
			boolean success = (nextScene != null);

			if (success) {
				Log.w(TAG, "\t Selected nextScene " + nextScene.toString());
				mMissionRunService.sendSceneStartedEvent(nextScene);
				removeSceneFromPool(nextScene);
				mMissionRunService.onSceneCompleted(nextScene);
				setKernel(nextScene.getKernel());
			}
			else {
				Log.w(TAG, "\t No more scenes!");
			}

			Log.d(TAG, "\t mScenePool= " + mScenePool.size());

			nextScene = peekNextScene();
		} while (nextScene != null);
	}

	public Scene debugGetNextScene() {
		return peekNextScene();
	}

	/**
	 * Prints out kernel processed list
	 */
	private void debugPrintKernelQueue()
	{
		Log.i(TAG, "debugPrintKernelQueue()");
		for (String k : mKernelQueue) Log.w(TAG, k);
	}

	/**
	 * Send a notice to app that allows app to skip straight to next music (and scene clip) like normal
	 */
	public void debugSendNextClipNotice() {
		
		Notice n;
		
		// Fast-forwards whichever is playing now: the clip, or the music between clips.
		if (mClipPlaying) {
			n = new Notice(Notice.NoticeType.DBG_FAST_FORWARD_CLIP, this);
		}
		else {
			n = new Notice(Notice.NoticeType.DBG_FAST_FORWARD_MUSIC, this);
		}
			
		super.dispatchNotice(n);
	}

}
