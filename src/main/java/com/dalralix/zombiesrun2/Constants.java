package com.dalralix.zombiesrun2;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * App-wide values. Several enums are stored in preferences by ordinal and index string arrays
 * (tracking_mode_key, distance_estimate_key, pace_units, stride_units_key, the airdrop dialog
 * items), so their orders must not change.
 */
public class Constants {

	// set at startup from the package info (StartupManager)
	public static int BUILD_NUMBER = 0;
	public static String BUILD_NAME = "";

	// pass codes left out of the store and of the passes of interest
	public static final Collection<String> PASS_IGNORE_LIST = Collections.emptyList();
	// pass code -> description shown instead of the one Google Play gives
	public static final Map<String, String> PASS_DESCRIPTION_OVERRIDE = Collections.emptyMap();

	// where playlists are looked up, the first one by PlaylistHelper
	public static final Uri[] URI_LIST = {
			MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
			MediaStore.Audio.Playlists.INTERNAL_CONTENT_URI
	};

	public enum TRACKING { NONE, BOUNCE, GPS, CONSTANT }

	public enum DIST_ESTIMATION { CONSTANT_SPEED, TRACKER_BASED }

	public enum MISSION_LENGTH { NORMAL, LONG }

	public enum DISTANCE_UNITS { KILOMETRES, MILES }

	// index of the unit wheel and of pace_const_speed_units
	public enum PACE_UNITS { MINS_PER_KM, MINS_PER_MILE }

	// index of the unit wheel and of stride_length_tracking_units
	public enum STRIDE_UNITS { METRES, FEET }

	public enum SUBFOLDER_TYPE { WEB, ASSET_PACK, UNPROCESSED_DOWNLOADS }

	// the airdrop dialog lists one-way then return; the name is stored in "airdrop_returning"
	public enum AIRDROP_MODE {
		ONE_WAY("One way"), RETURN("Return");

		private final String mName;

		AIRDROP_MODE(String name) {
			mName = name;
		}

		public String getName() {
			return mName;
		}
	}

	public enum AnalyticsTrackerName { APP_TRACKER }

	public static String getTrackingString(int ordinal) {
		return (ordinal >= 0 && ordinal < TRACKING.values().length) ? TRACKING.values()[ordinal].name() : "UNKNOWN(" + ordinal + ")";
	}

	/**
	 * The "distanceUnits" preference holds "kilometres" or "miles"; as in Formatter, any value but
	 * "kilometres" means miles.
	 */
	public static int getDistanceUnitOrdinal(String prefValue) {
		return "kilometres".equals(prefValue) ? DISTANCE_UNITS.KILOMETRES.ordinal() : DISTANCE_UNITS.MILES.ordinal();
	}

	public static DIST_ESTIMATION getDistEstEnum(int ordinal) {
		return DIST_ESTIMATION.values()[ordinal];
	}

	// value of the X-ZR-Client header, as the ZombieLink clients send it
	public static String getZrClientValue() {
		return "AZR " + BUILD_NUMBER;
	}
}
