/*
 * Base fragment for content screens hosted by ZombiesRunMainActivity. It gives subclasses typed
 * access to that activity and a helper that reports a screen view to Google Analytics through the
 * activity's app tracker.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

public class ZombiesRunContentFragment extends Fragment {
	
	/**
	 * Valid only while the fragment is attached, since getActivity returns null before attach and
	 * after detach.
	 */
	protected ZombiesRunMainActivity getZombiesRun() {
		
		return (ZombiesRunMainActivity)this.getActivity();
	}
	
	/* PRIVATE METHODS */
	
	private Tracker getZombieTracker(Constants.AnalyticsTrackerName trackerId) {
		
		return ((ZombiesRunMainActivity)this.getActivity()).getTracker(trackerId);
	}
	
	/**
	 * Get Google Analytics tracker from ZombiesRunMainActivity.
	 * 
	 * @return Google Analytics tracker.
	 */
	private Tracker getAppTracker() {
		
		return this.getZombieTracker(Constants.AnalyticsTrackerName.APP_TRACKER);
	}
	
	/**
	 * Update Google Analytics tracker with screen name and AppViewBuilder.
	 */
	protected void sendAppTrackerUpdate(String screenName) {
		
		Tracker tracker = this.getAppTracker();
		
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		// The screen name is set on the activity's tracker only for this one hit and then cleared,
		// so later hits are not tagged with this screen.
		tracker.setScreenName(null);
	}
}
