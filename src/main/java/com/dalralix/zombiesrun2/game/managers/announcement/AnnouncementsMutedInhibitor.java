/*
 * Inhibitor that never inhibits and reports a null name, so it cancels no announcement.
 */
package com.dalralix.zombiesrun2.game.managers.announcement;

import com.dalralix.zombiesrun2.engine.base.Inhibitor;

public class AnnouncementsMutedInhibitor implements Inhibitor {

	@Override
	public boolean isInhibiting() {
		return false;
	}

	@Override
	public String getName() {
		return null;
	}

	
}
