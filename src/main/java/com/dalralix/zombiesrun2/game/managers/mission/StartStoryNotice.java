/*
 * Wraps the scene that a START_STORY notice asks listeners to play, and copies its post-mission
 * flag when the notice is built.
 */
package com.dalralix.zombiesrun2.game.managers.mission;

import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

public class StartStoryNotice extends Notice {
	
	private Scene mScene;
	private boolean mIsPostMissionScene;
	
	public StartStoryNotice(Manager src, Scene s) {
		
		super(NoticeType.START_STORY, src);
		
		// keep handle
		mScene = s;
	
		// s must not be null, since it is dereferenced here.
		mIsPostMissionScene = s.isPlayedPostMission();
	}
	
	public Scene getScene() {
		return mScene;
	}

	public boolean isPostMissionScene() {
		return mIsPostMissionScene;
	}
}
