package com.dalralix.zombiesrun2.game.managers.mission;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.fml.functions.airdrop.AirdropIsNearDropPointFMLFunction;
import com.dalralix.zombiesrun2.fml.functions.airdrop.AirdropIsOutJourneyFMLFunction;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.game.managers.tracking.LocationUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Schedules a mission's scenes by distance, not time. Each scene's cue is a distance along the
 * current leg. Location updates advance passedStoryDistance, and tick() starts the head scene once
 * that distance passes its cue.
 */
public class AirdropMissionManager extends MissionManager implements LocationUpdateListener 
{
	private final String TAG = "AirdropMissionManager";
	private final boolean debugLog = false;
	/**
	 * Scene type letters are matched by hasType() against the start of the code segment after the
	 * first "-".
	 */
	private static final String ROUNDTRIP_DROP_ZONE_SCENE_TYPE = "G"; //played on reaching the drop zone
	private ArrayList<ArrayList<Scene>> storyEncounters,  //full list of story encounters, each a beginning scene plus its continuations.
										ambientEncounters, //full list of ambient encounters, each a beginning scene plus its continuations.
										unplayedStoryEncounters, //just the unplayed story encounters.
										unplayedAmbientEncounters; // just the unplayed ambient encounters.
	private static final String ROUNDTRIP_BRIEFING_SCENE_TYPE = "A", //set when preparing for missions
							    ROUNDTRIP_END_SCENE_TYPE = "I", //set for end of mission returning from drop point
	                            STORY_BEGINNING_SCENE_TYPE = "C", //set for story clips that introduce the beginning of an impromptu story
	                            STORY_CONTINUATION_SCENE_TYPE = "D", //set for story clips that continue a story
	                            AMBIENT_BEGINNING_SCENE_TYPE = "E", //set for ambient story clips that introduce something
	                            AMBIENT_CONTINUATION_SCENE_TYPE = "F"; //set for ambient continuation story clips
	/**
	 * In the same units as scene cues and distanceBetweenPoints() (meters). It is added after
	 * every encounter when budgeting a leg.
	 */
	private static final double minInterEncounterGap = 100; //shortest distance between encounters.
	private static final double nearTargetThreshold = 800.0; //distance in meters below which the near drop point flag is set.
	private Scene briefingScene,  //met at the beginning of the mission
				  reachScene,    //met at hotspot/dropZone
	              returnScene,    //met on return of the mission.
	              completionScene; //the last scene to be played in the mission
	private AirdropIsOutJourneyFMLFunction outJourneyFunction;
	private AirdropIsNearDropPointFMLFunction nearTargetFunction;
	private double passedStoryDistance;
	private double passedStoryTESTDistance;
	private double distance;
	private double missionLegDistance; // distance between original origin and drop point.
	private double endOfMissionGap = 500; //distance at the end of a leg of the journey that is kept clear of new encounters.
	private LatLng origin, dropPoint;
	private boolean returnMission,
	                returning;//this is set once the drop zone scene is reached.
	private static final boolean TEST_NO_GPS = false;
	private static final String storyCompletionSceneKernel = "X";
	private Location lastLocation;
	/**
	 * The blend is 0.7 of the proportional method plus 0.3 of the step method, which is 0.8 of the
	 * raw step length.
	 */
	private static final double stepLengthMethodWeight = 0.7, //weight of the proportional progress method.
			                    stepLengthMultiplier = 0.8; //scales the step length for the step length method.

	public AirdropMissionManager(MissionRunService missionRunService, Mission mission, LatLng origin, 
			LatLng dropPoint, boolean returnMission) 
	{
		super(missionRunService, mission);
		
		//SUBSCRIBE FOR LOCATION UPDATES FROM THE TRACKING MANAGER.
		mMissionRunService.getGPSManager().registerLocationUpdateListener(this);
		
		//set the origin and drop point.
		this.origin = origin;
		this.dropPoint = dropPoint;
		
		//set the returnMission boolean.
		this.returnMission = returnMission;
		
		unplayedStoryEncounters = new ArrayList<ArrayList<Scene>>();
		unplayedAmbientEncounters = new ArrayList<ArrayList<Scene>>();
		storyEncounters = new ArrayList<ArrayList<Scene>>();
		ambientEncounters = new ArrayList<ArrayList<Scene>>();
		
	
		// Both legs are budgeted with this straight-line origin-to-drop distance in meters.
		distance = AirdropMissionManager.distanceBetweenPoints(origin, dropPoint);
		missionLegDistance = AirdropMissionManager.distanceBetweenPoints(origin, dropPoint);
		
		// This must run after the four encounter lists are created, because it appends to them.
		assignScenesToScenePool();
		
	}

	/**
	 * A code without a "-" makes index 1 throw. Matching is by prefix, so the segment only needs
	 * to start with the type.
	 */
	private boolean hasType(Scene scene, String type) {
		return scene.getCode().split("-")[1].startsWith(type);
	}

	@Override
	protected boolean assignScenesToScenePool() {
		//initialise the FML functions
		outJourneyFunction = new AirdropIsOutJourneyFMLFunction();
		nearTargetFunction = new AirdropIsNearDropPointFMLFunction();
		
		//register with FML engine
		ZombiesRunMainActivity.getFMLEngine().registerFunction(outJourneyFunction);
		ZombiesRunMainActivity.getFMLEngine().registerFunction(nearTargetFunction);
		
		// Discover briefing scene, drop zone scene, and return scene,
		// for as a basic requirement for a playable session.
		ArrayList<Scene> allScenes = mMission.getAllScenes();
		ArrayList<Scene> scenes = selectScenesFromPool(ROUNDTRIP_BRIEFING_SCENE_TYPE,
				allScenes);
		// The mission must contain at least one scene of each of these three types; an empty list
		// makes get() throw.
		briefingScene = scenes.get((int) (Math.random() * scenes.size()));
		scenes = selectScenesFromPool(ROUNDTRIP_DROP_ZONE_SCENE_TYPE,
				allScenes);
		reachScene = scenes.get((int) (Math.random() * scenes.size()));
		scenes = selectScenesFromPool(ROUNDTRIP_END_SCENE_TYPE,
				allScenes);
		returnScene = scenes.get((int) (Math.random() * scenes.size()));
				
		//discover story encounters
		List<Scene> sortedListScenes = allScenes;
		// Grouping depends on this order. Each continuation joins the most recent beginning scene
		// before it. A continuation sorted before any beginning scene hits a null list.
		Collections.sort(sortedListScenes);
		ArrayList<Scene> currentStoryEncounter = null;
		ArrayList<Scene> currentAmbientEncounter = null;
		Iterator<Scene> iterator = sortedListScenes.iterator();
		while (iterator.hasNext()) {
			Scene scene = iterator.next();
			if (hasType(scene, STORY_BEGINNING_SCENE_TYPE)) {
				currentStoryEncounter = new ArrayList<Scene>();
				currentStoryEncounter.add(scene);
				storyEncounters.add(currentStoryEncounter);
			} else if (hasType(scene, STORY_CONTINUATION_SCENE_TYPE)) {
				currentStoryEncounter.add(scene);
			} else if (hasType(scene, AMBIENT_BEGINNING_SCENE_TYPE)) {
				currentAmbientEncounter = new ArrayList<Scene>();
				currentAmbientEncounter.add(scene);
				ambientEncounters.add(currentAmbientEncounter);
			} else if (hasType(scene, AMBIENT_CONTINUATION_SCENE_TYPE)) {
				currentAmbientEncounter.add(scene);
			}
		}

		// An encounter counts as unplayed while at least one of its scenes has not been played.
		unplayedStoryEncounters = unplayedEncounters(storyEncounters);
		unplayedAmbientEncounters = unplayedEncounters(ambientEncounters);
	
		// Template the encounters for the out leg and, if needed, the return leg.
		mScenePool = new ArrayList<Scene>();

		//Template scenes for the out/first leg of the mission.
		ArrayList<Scene> outMissionTemplate = templateScenesForOutMission(distance);
		//Now place out/first leg of the mission scenes into the running scene pool
		mScenePool.addAll(getPlayList(distance, outMissionTemplate));
		
		//Template scenes for the return/second leg of the mission.
		if (returnMission) {
			ArrayList<Scene> returnMissionTemplate = templateScenesForReturnMission(distance);
			//Now place return/second leg of the mission scenes into the running scene pool
			mScenePool.addAll(getPlayList(distance, returnMissionTemplate));
		}

		for (Scene s : mScenePool) {
			Log.d("TEST LIST", "Scene code: " + s.getCode() + "Scene cue: "
					+ s.getCue());
		}
		Log.d("TEST LIST", "------------------");

		// This must follow filling mScenePool, because the completion scene is picked from it.
		chooseStoryCompletionScene();

		
		return true;
	}

	/**
	 * Turns each encounter's relative cues into distances along the leg, on copies of its scenes.
	 * The leg's spare distance is shared out as gaps before each non-continuation scene. Every
	 * template holds a briefing or return scene, so extras is at least 1.
	 */
	private ArrayList<Scene> getPlayList(double distance, ArrayList<Scene> scenes) 
	{
		ArrayList<Scene> playlist = new ArrayList<Scene>();
		
		int contentWeight = 0, currentCue = 0;
		int extras = 0;
		boolean firstScene = true; 
		
		// check the content's run-time 
		// to see how much more distance we need to fill
		// after counting the amount of filler breaks.
		
		for (Scene scene : scenes) {
			boolean lookingForExtra = false;
			
			if (!hasType(scene, STORY_CONTINUATION_SCENE_TYPE) && !hasType(scene, AMBIENT_CONTINUATION_SCENE_TYPE)) { 
			//if not an encounter continuation scene mark the cue and add an extra filler.
				lookingForExtra = true;		
			
			}
			
			if (lookingForExtra) {
				currentCue = contentWeight + (int) minInterEncounterGap;
				extras++;//add another gap to the extras amount. 
			}
			contentWeight = currentCue + scene.getCue(); 
		
		}
		
		// For example, take a 3000 m leg and two standalone scenes with cues 200 and 300. Content
		// comes to 700, so missionWeight = (3000 - 700) / 2 + 100 = 1250, and the second scene
		// gets cue 200 + 1250 + 300 = 1750.
		int missionWeight = (int)(((Math.max((distance - contentWeight),0) / extras) + minInterEncounterGap));
		
		currentCue = 0; //reset the current cue.
		contentWeight = 0; //reset the content weight counter.
		
		// distribute the remaining distance across the extra filler breaks.
		for (Scene scene : scenes) {
			// a copy takes the cue, so the mission's scene keeps its own for the next placement.
			scene = scene.copy();
			//work out the cue for the next scene.
			boolean lookingForExtra = (!hasType(scene, STORY_CONTINUATION_SCENE_TYPE) && !hasType(scene, AMBIENT_CONTINUATION_SCENE_TYPE));
			
			if (lookingForExtra) {
				if (!firstScene) { // if its not the first scene, insert a gap
					currentCue = contentWeight + missionWeight;
				} 
			}
			
			//set the cue on scene
			scene.setCue(scene.getCue() + currentCue);
			contentWeight = scene.getCue();
			firstScene = false; 
			// add scene to playlist.
			playlist.add(scene);
		}

		return playlist;
	}

	@Override
	protected ArrayList<Scene> selectScenesFromPool(String episodeTypes,
			ArrayList<Scene> allScenes) {
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		for (Scene scene : allScenes) {
			if (hasType(scene, episodeTypes)) {
				scenes.add(scene);
			}
		}

		return scenes;
	}

	private ArrayList<ArrayList<Scene>> unplayedEncounters(ArrayList<ArrayList<Scene>> encounterList) {
		ArrayList<ArrayList<Scene>> unplayed = new ArrayList<>();
		ArrayList<String> playedSceneCodes = mMissionRunService.getAllPlayedSceneCodes();
		
		for (ArrayList<Scene> encounter: encounterList)
			for (Scene s: encounter) {
				
				boolean sceneAvailable = !playedSceneCodes.contains(s.getCode());
				if (sceneAvailable) {
					// The whole encounter is kept, including any of its scenes already played.
					unplayed.add(encounter); break;
				}
			}

		return unplayed;
	}

	/**
	 * Alternates story and ambient encounters, falling back to ambient when no story is left. A
	 * story is the first in sorted order that passes FML, while an ambient one is picked at
	 * random. It stops when nothing passes or the budget falls to endOfMissionGap or below.
	 */
	private ArrayList<Scene> templateScenesForOutMission(double distance) {
		outJourneyFunction.setOutJourney(true); // We are going out.
		
		ArrayList<Scene> outScenes = new ArrayList<Scene>();
		outScenes.add(briefingScene);

		nearTargetFunction.setIsNearPoint(false);

		// set flag to add a story/impromptu event next.
		boolean addStoryEncounter = true;
		do {
			// Once the remaining budget is 800 m or less, encounters are picked with the
			// near-drop-point flag on.
			if (distance <= nearTargetThreshold) {
				//set near target FML function (this the FML function will return true when testing clips)
				nearTargetFunction.setIsNearPoint(true);
			} 
			
			ArrayList<Scene> chosenEncounter = null; //if nothing is chosen assumed there's nothing to play.
			
			// if this is set and there are unplayed encounters
			if (addStoryEncounter && unplayedStoryEncounters.size() > 0) {
				//find the next encounter that passes the FML.
				chosenEncounter = firstEncounterPassingFML(unplayedStoryEncounters);
				if (chosenEncounter != null)
					unplayedStoryEncounters.remove(chosenEncounter);
			} else {
				// else pick an ambient encounter.
				chosenEncounter = randomEncounterPassingFML(unplayedAmbientEncounters);
				if (chosenEncounter != null)
					unplayedAmbientEncounters.remove(chosenEncounter);
			}

			if (chosenEncounter == null) {
				// nothing left that can be played.
				break;
			}
	
			Scene lastScene = chosenEncounter.get(chosenEncounter.size() - 1);
			// The last scene's cue stands for the whole encounter's length.
			double remDist = distance - (lastScene.getCue() + minInterEncounterGap);
			// only add the encounter if it ends before the remaining distance runs out.
			if (remDist > 0) {
				outScenes.addAll(chosenEncounter);	
				distance = remDist; //assign the remaining distance over for the next iteration.
			} 
			
			//toggle the addStoryEncounter flag
			if (!addStoryEncounter) {
				addStoryEncounter = true;
			} else {
				addStoryEncounter = false;
			}
		} while (distance > endOfMissionGap); //this gap (in measurement) must be clear from
												// a new encounter.
												// to ensure not cramped at the end.
		
		// add reach scene 
		nearTargetFunction.setIsNearPoint(false); // turn off near target flag.
		outScenes.add(randomDropZoneScene()); // add scene to narrate drop zone reach.
		
		// return the scene pool.
		return outScenes;
	}

	/**
	 * Fills the return leg with ambient encounters only, then closes it with the return scene.
	 */
	ArrayList<Scene> templateScenesForReturnMission(double distance) {
		outJourneyFunction.setOutJourney(false); // for return journey
		nearTargetFunction.setIsNearPoint(false); // for filtering out the return scene from the story clip pool.
		boolean placedSinceReset = true;
		
		ArrayList<Scene> returnScenes = new ArrayList<Scene>();
		
		do {

			// get a random ambient encounter
			ArrayList<Scene> chosenEncounter = randomEncounterPassingFML(unplayedAmbientEncounters);
			
			// start over with all ambient encounters when none is left.
			if (chosenEncounter == null) {
				// With no ambient encounter passing, a copy of the full ambient list becomes the
				// pool and the next pass tries again, unless nothing was placed since the last reset.
				if (!placedSinceReset) {
					break;
				}
				unplayedAmbientEncounters = new ArrayList<ArrayList<Scene>>(ambientEncounters);
				placedSinceReset = false;
			}

			if (chosenEncounter != null) {
				unplayedAmbientEncounters.remove(chosenEncounter);
				Scene lastScene = chosenEncounter.get(chosenEncounter.size() - 1);
				double remDist = distance - (lastScene.getCue() + minInterEncounterGap);
			
				if (remDist > 0) {
					returnScenes.addAll(chosenEncounter);			
					distance = remDist; //assign remaining distance over for the next iteration.
					placedSinceReset = true;
				}
				
			}
			
		} while (distance > endOfMissionGap);

		// add end scene
		returnScenes.add(returnScene);
		
		// return the scene pool.
		return returnScenes;
	}

	private Scene randomDropZoneScene() {
		return reachScene;
	}

	/**
	 * Only the first scene's FML is checked, and an empty FML string always passes. Returns null
	 * when no encounter passes.
	 */
	ArrayList<Scene> firstEncounterPassingFML(
			ArrayList<ArrayList<Scene>> encounters) {
		ArrayList<Scene> substitute = null;
		Iterator<ArrayList<Scene>> iterator = encounters.iterator();
		while (iterator.hasNext()) {
			ArrayList<Scene> encounter = iterator.next();
			Scene firstScene = encounter.get(0);

			if (firstScene.getCanPlayFML().length() < 1
					|| ZombiesRunMainActivity.getFMLEngine().evaluateFML(
							firstScene.getCanPlayFML())) {
				substitute = encounter;
				break;
			}
		}
		return substitute;
	}

	ArrayList<Scene> randomEncounterPassingFML(ArrayList<ArrayList<Scene>> encounters) 
	{	
		
		ArrayList<ArrayList<Scene>> substitutes = new ArrayList<ArrayList<Scene>>();
		for (ArrayList<Scene> encounter : encounters) 
		{
			Scene firstScene = encounter.get(0);
			if (firstScene.getCanPlayFML().length() < 1
					|| ZombiesRunMainActivity.getFMLEngine().evaluateFML(
							firstScene.getCanPlayFML())) {
				substitutes.add(encounter);
			}
		}
		
		ArrayList<Scene> substitute = null;
		
		if (!substitutes.isEmpty()) {
			// A new generator is made on every call.
			Random generator = new Random();
			int index = generator.nextInt(substitutes.size());
			
			substitute = substitutes.get(index); //pick a random encounter scene.
		}
		
		return substitute;
	}

	@Override
	protected Scene peekNextScene() 
	{
		Scene nextScene = null;
		if (mScenePool.size() <= 0) 
		{
			Log.w(TAG, "NO MORE CLIPS.");

		} else {
			nextScene = mScenePool.get(0);
		}
		
		// Completion is signalled as soon as the completion scene is at the head of the pool,
		// before it plays.
		if (completionScene != null) 	
		{ // if a completion scene was chosen for this mission
			if (nextScene == completionScene) 
			{ // if the completion scene is next
				
				// kill this manager
				super.onLastMissionSceneCompleted();
				mMissionRunService.onLastMissionSceneCompleted();
				
				mMissionRunService.setCurrentMissionCompleted();
			}
		}
		
		return nextScene;
	}

	@Override
	public void start() 
	{
		super.start();
	}

	@Override
	public void handleNotice(Notice notice) {
		switch (notice.getType()) {
		// CLIP_COMPLETED is handled entirely here and never reaches the base class. All other
		// notices do.
		case CLIP_COMPLETED:
			
			super.sendDoMusicForeverNotice();
			
			mMissionRunService.onSceneCompleted(mCurrentScene);
			
			if ((super.getTaskQueueCount() == 0) && !announceMissionCompleted)
			{
				// no tasks left
				announceMissionCompleted = true;
			}
			break;
		default:
			super.handleNotice(notice);
		}
	}
	
		/**
		 * Among the pool's finale scenes (kernel "X") not yet played, codes are dropped as they are
		 * met in pool order, and the last code left marks the completion scene. For example, with
		 * codes [X1, X2] and the pool holding X2 before X1, X1 becomes the completion scene. With no
		 * unplayed finale scene in the pool, the last pool scene is used.
		 */
		public void chooseStoryCompletionScene()
		{
			ArrayList<String> playedSceneCodes = mMissionRunService.getAllPlayedSceneCodes();
			ArrayList<Scene> rollCall = mScenePool;
			ArrayList<String> unplayedMissionFinaleSceneCodes = new ArrayList<String>();
			for (Scene scene: rollCall) {
				//  if scene kernel matches finale file kernel and scene has not been played
				if (scene.getKernel().equals(AirdropMissionManager.storyCompletionSceneKernel) && (!playedSceneCodes.contains(scene.getCode()))) {
					//add the scene to unplayedMissionFinaleSceneCodes
					unplayedMissionFinaleSceneCodes.add(scene.getCode());
				}
			}
			// find the last unplayed mission finale scene in scene pool.
			completionScene = null;
			if (!unplayedMissionFinaleSceneCodes.isEmpty()) {
				for (Scene scene: rollCall) {
					String RCPost = scene.getCode();
					//if unplayedMissionFinaleSceneCodes contains RCPost
					if (unplayedMissionFinaleSceneCodes.contains(RCPost))	
					{
						// the last remaining finale scene becomes the completion scene
						if (unplayedMissionFinaleSceneCodes.size() == 1)
						{
							completionScene = scene;
							break;
						} else {
							//remove this code from the remaining finale codes
							unplayedMissionFinaleSceneCodes.remove(RCPost);
						}
					}
				}
			} else	{
					completionScene = rollCall.get(rollCall.size() - 1);
			}
		}
		
	/**
	 * The haversine distance with the earth's radius in miles, converted at 1609 m per mile. For
	 * example, 0.01° of latitude gives about 0.691 miles, or about 1112 m.
	 */
	public static double distanceBetweenPoints(LatLng p1, LatLng p2) 
	{
		
	    double R = 3958.75; // miles
	    double dLat = Math.toRadians(p2.latitude-p1.latitude);
	    double dLng = Math.toRadians(p2.longitude-p1.longitude);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(p1.latitude)) * Math.cos(Math.toRadians(p2.latitude)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double d = R * c;
	    
	   //conversion of miles to meters.
	   
	    d = d * 1609;
	    return d;
	}

	@Override
	public void tick(double timeElapsedSec) 
	{
		super.tick(timeElapsedSec);
		
		// schedule playing of next story clip.
		if (super.timeHasPassed(5, timeElapsedSec)) {
			
			Log.d("TEST AIRDROP", "passedStoryDistance: " + passedStoryDistance);
			
			if (mScenePool.size() > 0) {//shouldn't happen but just in case
		
			
				Scene nextPart = mScenePool.get(0);
				
	        	Log.d("TEST AIRDROP","GET CUE: " + nextPart.getCue());
				if (passedStoryDistance > nextPart.getCue()) {
					// see if we have passed a drop zone 

					boolean isDropZone = hasType(nextPart, ROUNDTRIP_DROP_ZONE_SCENE_TYPE);
					
					// reset 'passedStoryDistance' for the return leg.
					if (isDropZone) {
						returning = true;
						passedStoryDistance = 0;							
					}
					
					// If no next scene can start, the mission is announced as completed.
					if (!super.startNextScene()) {
						super.announceMissionCompleted();
					} 
				}
			}
		}
	}
		
	@Override
	public void onLocationUpdate(Location location) {
		// check that this manager isn't stopped or paused before triggering the
		// position check
		if ((super.getManagerState() != Manager.ManagerState.STOPPED)
				&& (super.getManagerState() != Manager.ManagerState.PAUSED)) {

			if (super.isRegisteredWithEngine()) {
				
				LatLng destination = dropPoint;
				
				if (returning) {
					destination = origin;
				}
				
				// The first fix becomes the reference point, so it gives a zero step and adds no
				// progress.
				if (lastLocation == null)   
					lastLocation = location;
				
				// calculate stepLength covered since the last and this location.
				double stepLength = distanceBetweenPoints(
						new LatLng(location.getLatitude(),
								location.getLongitude()), new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
				
				// only count progress once at least ten meters have been covered since the last counted location.
				if (!(stepLength < 10))
				{ 
					double distance = distanceBetweenPoints(new LatLng(location.getLatitude(), location.getLongitude()), destination);
					
					// This is the distance to the destination as it was before this step.
					double remainingDistanceBeforeProgress = distance + stepLength;
					double remainingStoryDistanceBeforeProgress = missionLegDistance - passedStoryDistance;
					
					Log.d("TEST AIRDROP", "Remaining distance: " + distance);
					Log.d("TEST AIRDROP", "remainingDistanceBeforeProgress: " + remainingDistanceBeforeProgress);
					Log.d("TEST AIRDROP", "remainingStoryDistanceBeforeProgress: "+ remainingStoryDistanceBeforeProgress);
					
					// progress through the story in proportion to the remaining distance.
					double storyProgress = 0.0;
					if (remainingDistanceBeforeProgress > 0) {
						storyProgress = (stepLength / remainingDistanceBeforeProgress) * remainingStoryDistanceBeforeProgress;
					} 
					
					double feasibleDistanceProgress = stepLength * AirdropMissionManager.stepLengthMultiplier;
					// For example, take a 20 m step, 980 m left and 2000 m of story left. The
					// proportional part is 20 / 1000 * 2000 = 40 and the step part is 16, so
					// progress is 0.7 * 40 + 0.3 * 16 = 32.8.
					storyProgress = (stepLengthMethodWeight * storyProgress) + ((1- stepLengthMethodWeight) * feasibleDistanceProgress);
					
					Log.d("TEST AIRDROP", "Remaining distance: " + distance);
					Log.e("TEST AIRDROP", "storyProgress: " + storyProgress);
					
					passedStoryDistance += storyProgress;

					Log.d("TEST AIRDROP", "Passed Story Distance: " + passedStoryDistance);

					lastLocation = location;
				}

			}
		}
	}

	
}
