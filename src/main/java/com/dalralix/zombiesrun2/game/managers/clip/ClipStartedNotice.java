/*
 * Notice sent by ClipManager when a clip task starts, carrying the manager's task queue count read
 * at dispatch time.
 */
package com.dalralix.zombiesrun2.game.managers.clip;

import com.dalralix.zombiesrun2.engine.base.Manager;
import com.dalralix.zombiesrun2.engine.base.Notice;

public class ClipStartedNotice extends Notice {
	private int clipsInQueueCount;
	
	public ClipStartedNotice(Manager sourceManager, int clipsInQueue) {
		super(NoticeType.CLIP_STARTED, sourceManager);
		this.clipsInQueueCount = clipsInQueue;
	}
	
	public int getClipsInQueueCount() {
		return clipsInQueueCount;
	}
}
