/*
 * Builds and plays an open-ended mission whose scene pool starts with one "A" briefing scene
 * followed by every "B" status update scene in shuffled order. When the pool runs dry,
 * peekNextScene refills it with a fresh shuffle of the status updates, so playback keeps looping.
 * The "C" success scene stays out of the pool; it is chosen up front, matching the briefing's seq
 * where possible. The mPlayingSuccessClip flag is set by playSuccessScene and reset by start, and
 * it makes the next CLIP_COMPLETED stop the manager and the whole run service.
 */
package com.dalralix.zombiesrun2.game.managers.mission;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Notice;
import com.dalralix.zombiesrun2.game.MissionRunService;

import java.util.ArrayList;
import java.util.Collections;

public class GrindableMissionManager extends MissionManager {

	private final String TAG = "GrindableMissionManager";
	private final boolean debugLog = false;
	
	private Scene mBriefingScene, mSuccessScene;
	private ArrayList<Scene> mAllStatusUpdateScenes;

	private boolean mPlayingSuccessClip;
	
	public GrindableMissionManager(MissionRunService missionRunService, Mission mission) {
		super(missionRunService, mission);
		
		mPlayingSuccessClip = false;
		
		assignScenesToScenePool();
	}
    
	@Override
	protected boolean assignScenesToScenePool() {
		
		mBriefingScene = null;
		mSuccessScene = null;
		
		// fill scene pool and discover briefing scene
		mScenePool = new ArrayList<Scene>();
		
		ArrayList<Scene> allScenes = mMission.getAllScenes();
		ArrayList<Scene> tempScenes;
		
		// discover briefing scene
		tempScenes = selectScenesFromPool("A", allScenes);
		
		// The briefing is added first, so it heads the pool before any status update.
		mBriefingScene = randomlySelectSceneFromList(tempScenes);
		mScenePool.add(mBriefingScene);
		tempScenes.clear();
		
		// discover all status update scenes
		mAllStatusUpdateScenes = selectScenesFromPool("B", allScenes);
		// Shuffled once here; peekNextScene reshuffles this same list on each refill.
		Collections.shuffle(mAllStatusUpdateScenes);
		
		for (Scene scene : mAllStatusUpdateScenes) {
			mScenePool.add(scene);
		}
		
		// discover success scene (shouldn't be played pre mission)
		tempScenes = selectScenesFromPool("C", allScenes);
		
		// check if briefing scene has a same seq success scene
		for (Scene tmp : tempScenes) {
			// Pairs the success scene with the briefing by seq; with no match, a random "C" scene
			// is picked below.
			if (tmp.getSeq() == mBriefingScene.getSeq()) {
				mSuccessScene = tmp;
				break;
			}
		}
		
		// no same seq scene
		if (mSuccessScene == null) {
			mSuccessScene = randomlySelectSceneFromList(tempScenes);
		}
		
		mSuccessScene.setPlayedPostMission(true);
		
		tempScenes.clear();
		
		// Needs both scenes and at least three pool entries, that is the briefing plus two or more
		// status updates.
		return ((mSuccessScene != null) && (mBriefingScene != null) && (mScenePool.size() >= 3));
	}
	
	// pick a random scene from a scene list; the unplayed scenes are collected but not yet used for the pick
	private Scene randomlySelectSceneFromList(ArrayList<Scene> list) {
		ArrayList<String> allPlayedSceneCodes = mMissionRunService.getAllPlayedSceneCodes();
		ArrayList<Scene> pickabelScenes = new ArrayList<Scene>();
		
		for (Scene tmpScene : list) {
			String sceneCode = tmpScene.getCode();
			boolean canPickThisScene = true;
			
			for (String tmpPlayedSceneCode : allPlayedSceneCodes) {
				if (sceneCode.equals(tmpPlayedSceneCode)) {
					canPickThisScene = false;
					break;
				}
			}
			
			if (canPickThisScene) {
				pickabelScenes.add(tmpScene);
			}
		}
		
		if (pickabelScenes.isEmpty()) {
			// TODO: all picked, what to do?
		}
		
		// Shuffling reorders the caller's list itself, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		Collections.shuffle(list);
		
		return list.get(0);		
	}
	
	public void playSuccessScene() {
		mPlayingSuccessClip = true;
		startScene(mSuccessScene);
	}

	@Override
	protected Scene peekNextScene() {
		 
		if (mScenePool.size() <= 0) {
			Log.w(TAG, "NO MORE CLIPS. LOOP AROUND");
			
			// The refill holds only status updates, so the briefing plays once per run; with no
			// status updates, get(0) below throws.
			mScenePool.clear();
			Collections.shuffle(mAllStatusUpdateScenes);
			
			for (Scene scene: mAllStatusUpdateScenes) {
				mScenePool.add(scene);
			}
		}
 
		Scene nextScene = mScenePool.get(0);
		
		return nextScene;
	}

	@Override
	public void start() {
		// The mission is marked completed as soon as it starts, not after the success scene.
		mMissionRunService.setCurrentMissionCompleted();
		
		mPlayingSuccessClip = false;
		
		super.start();
	}

	@Override
	public void handleNotice(Notice note) {
		switch(note.getType()) {
			case CLIP_STARTED :
				mClipPlaying = true;
				
				if (mPlayingSuccessClip) {
				}
				
				break;
				
			case CLIP_COMPLETED : // Clip played
				
				// Only the success clip's completion ends the run: the manager stops, then the
				// service fully stops; other completions go to the base handler.
				if (mPlayingSuccessClip) {
					mClipPlaying = false;
					
					super.stop();
					
					mMissionRunService.fullStop();
				} else {
					super.handleNotice(note);
				}	
				
				break;
				
			default:
				super.handleNotice(note);
		}
	}
}
