/*
 * Carries the wall-clock time at which the next story scene is due, as a STORY_STANDBY notice, so
 * listeners can ask how near it is.
 */
package com.dalralix.zombiesrun2.game.managers.mission;

import com.dalralix.zombiesrun2.engine.ZombieEngine;
import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

public class StandbyStoryNotice extends Notice {

	// log tag
	private static final String TAG = "StandbyStoryNotice";

	private double wallTime;
		
	public StandbyStoryNotice(Manager src, double wallTime) {
		super(NoticeType.STORY_STANDBY, src);
		this.wallTime = wallTime;
	}
	
	/**
	 * With wallTime 100, clock 90 and seconds 20, 10 < 20 gives true; this stays true once the
	 * time has passed.
	 */
	public boolean isLessThan(double seconds, ZombieEngine engine) {
		    return (this.wallTime - engine.getWallClock() < seconds);
	}
	
	@Override
	public String toString() {
		return "StandbyStoryNotice wallTime: " + this.wallTime; 
	}

}
