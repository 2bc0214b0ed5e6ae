/*
 * Base for share targets. Subclasses set mSupportsHashTags, which decides whether getHashTag gives
 * the hashtag or the plain title. The base builds the "just completed" run message from a mission
 * and a run record.
 */
package com.dalralix.zombiesrun2.utils.social;

import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

public abstract class SocialNetwork {

	private static final String TAG = "SocialNetwork";

	private static final boolean DLOG = false;

	private String mShareHashTag = "#zombiesrun";

	private String mShareNonHashTag = "Zombies, Run!";

	protected String mShareUrl = "www.share.example/";

	protected boolean mSupportsHashTags = false;

	protected String getHashTag() {
		if (mSupportsHashTags) {
			return mShareHashTag;
		} else {
			return mShareNonHashTag;
		}
	}

	public abstract void share(String message);

	public abstract void share(String message, String imagePath);

	public abstract void shareRunActivity(Mission mission, RunRecord runActivity, boolean isGps);

	public abstract void shareStatistic(String statisitcHeader, String imagePath);


	protected String getSharableRunActivityString(Mission mission, RunRecord runActivity, boolean isGps) {
		String distanceString = "a run";
		// Without GPS the distance isn't used, so the message says "a run" instead.
		if(isGps){
			distanceString = ZombiesRunMainActivity.getFormatter().formatAnOrARunDistance(
					runActivity.getDistance());
		}

		final String missionModifier = "in mission \"" + mission.getName() + "\" of " + getHashTag();

		// E.g.
		// Just completed 10km in mission "Race Forest" of #zombiesrun
		String shareString = String.format("Just completed %s %s", distanceString,
				missionModifier);
		return shareString;
	}
}
