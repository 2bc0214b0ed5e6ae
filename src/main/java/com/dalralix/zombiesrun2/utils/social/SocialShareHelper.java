/*
 * Sends share requests to a SocialNetwork chosen by enum key. The map of networks is static and
 * filled only by the first construction, so that first Context stays in the TwitterShare for later
 * instances. Keys with no entry are ignored.
 */
package com.dalralix.zombiesrun2.utils.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class SocialShareHelper {

	private static final String TAG = "SocialShareHelper";

	private static final boolean DLOG = false;

	public static enum SOCIAL_NETWORK {
		TWITTER,
	}

	private static HashMap<SOCIAL_NETWORK, SocialNetwork> sNetworks;

	private SharedPreferences mSharedPreferences;

	public SocialShareHelper(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Later instances reuse the map built by the first one.
		if (sNetworks == null) {
			sNetworks = new HashMap<SocialShareHelper.SOCIAL_NETWORK, SocialNetwork>();
			sNetworks.put(SOCIAL_NETWORK.TWITTER, new TwitterShare(context));
		}
	}

	public void shareString(String shareString, SOCIAL_NETWORK socialNetwork) {
		SocialNetwork network = sNetworks.get(socialNetwork);
		if (network != null) {
			network.share(shareString);
		}
	}
	public void shareImage(String shareString, String imageLocalPath, SOCIAL_NETWORK socialNetwork) {
		SocialNetwork network = sNetworks.get(socialNetwork);
		if (network != null) {
			network.share(shareString, imageLocalPath);
		}
	}

	public void shareRunActivity(Mission mission, RunRecord activity, SOCIAL_NETWORK socialNetwork) {
		SocialNetwork network = sNetworks.get(socialNetwork);
		if (network != null) {
			// Only the GPS tracking mode counts as GPS. When the preference is missing it defaults
			// to NONE, so isGps is false.
			final int trackingMode = mSharedPreferences.getInt("tracking_mode_key",
					Constants.TRACKING.NONE.ordinal());
			network.shareRunActivity(mission, activity, trackingMode == Constants.TRACKING.GPS
					.ordinal());
		}
	}

	public void shareStatistic(String shareString, String imageLocalPath,
							   SOCIAL_NETWORK socialNetwork) {
		SocialNetwork network = sNetworks.get(socialNetwork);
		if (network != null) {
			network.shareStatistic(shareString, imageLocalPath);
		}
	}

	/**
	 * Encode the input for urls
	 * 
	 * @param input
	 *            The string input
	 * @return The url encoded string, and a RuntimeException if unsupported coding is thrown
	 */
	public static String urlEncode(String input) {
		// UTF-8 is a charset every Java platform must support, so the catch below is not expected
		// to run.
		final String encoding = "UTF-8";
		try {
			return URLEncoder.encode(input, encoding);
		} catch (UnsupportedEncodingException e) {
			Log.wtf(TAG, "UTF-8 should always be supported", e);
			throw new RuntimeException("URLEncoder.encode() failed for " + input);
		}
	}

	/**
	 * Needs a SocialShareHelper to have been constructed first, since that is what creates the
	 * map.
	 */
	public static SocialNetwork getSocialNetwork(SOCIAL_NETWORK network) {
		return sNetworks.get(network);
	}
}
