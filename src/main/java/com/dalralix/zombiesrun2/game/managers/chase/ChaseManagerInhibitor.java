/*
 * Implements one chase inhibitor whose kind is fixed at construction; isInhibiting returns true
 * when a chase should not start. Each check reads live data from the ChaseManager it was given:
 * the sample count or average speed over the 30 s window, or the service's tracking mode and GPS
 * accuracy.
 */
package com.dalralix.zombiesrun2.game.managers.chase;

import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.engine.base.Inhibitor;
import com.dalralix.zombiesrun2.game.managers.tracking.GPSManager;

public class ChaseManagerInhibitor implements Inhibitor {

	public static final String TAG = "ChaseManagerInhibitor";
    public static final boolean debugLog = false;
    private static final boolean debugMinSpeed = false;

	/**
	 * With a 30 s window this requires (int)(0.33 * 30) samples: the product 9.9 truncates to 9.
	 */
	public static final float MIN_SAMPLES_PER_SECOND = 0.33f;

	public enum TYPES {
		NOT_ENOUGH_DATA,
		TOO_FAST,
		TOO_SLOW,
		NOT_ACCURATE_ENOUGH,
	}

	private ChaseManager mChaseManager;
	private TYPES mType;

	public ChaseManagerInhibitor(TYPES type, ChaseManager chaseManager) {
		this.mType = type;
		this.mChaseManager = chaseManager;
	}
	
	@Override
	public String getName() {
		// An unhandled type yields a null name.
		String name = null;

		switch (mType) {
		case NOT_ENOUGH_DATA:
			name = "isNotEnoughData";
			break;
		case TOO_FAST:
			name = "isTooFast";
			break;
		case TOO_SLOW:
			name = "isTooSlow";
			break;
		case NOT_ACCURATE_ENOUGH:
			name = "isNotAccurateEnough";
			break;

		default:
			Log.e(TAG, "Unhandled Chase Manager Inhibitor type");
			break;
		}

		return name;
	}

	@Override
	public boolean isInhibiting() {
		// Starts true, so an unhandled type blocks chases rather than letting them through.
		boolean mine = true;

		switch (mType) {
		case NOT_ENOUGH_DATA:
			mine = checkNotEnoughData();
			break;
		case TOO_FAST:
			mine = checkRunningTooFast();
			break;
		case TOO_SLOW:
			mine = checkRunningTooSlow();
			break;
		case NOT_ACCURATE_ENOUGH:
			mine = checkLackOfAccuracy();
			break;

		default:
			Log.e(TAG, "Unhandled Chase Manager Inhibitor type");
			break;
		}

		return mine;
	}

	private boolean checkNotEnoughData() {
		int samplesInSamplePeriod = mChaseManager.getNumSamplesInSamplePeriod();

		int minSamplesReq = (int) (MIN_SAMPLES_PER_SECOND * (float) ChaseManager.SAMPLE_PERIOD_SEC);

		if (debugLog || debugMinSpeed)
			Log.w(TAG, "checkNotEnoughData() min samples req: " + minSamplesReq);

		return (samplesInSamplePeriod < minSamplesReq);
	}

	private boolean checkRunningTooFast() {
		float playerMetersPerSecond = mChaseManager.getPlayerSpeedInLastSamplePeriod();

		float maxMetersPerSEcond = 8;
		if (debugLog || debugMinSpeed)
			Log.w(TAG, "checkRunningTooFast() Sample max speed: " + maxMetersPerSEcond);

		// An average of exactly 8 m/s still passes; only speeds above it inhibit.
		return (playerMetersPerSecond > maxMetersPerSEcond);
	}

	private boolean checkRunningTooSlow() {
		float playerMetersPerSecond = mChaseManager.getPlayerSpeedInLastSamplePeriod();

		float minMetersPerSEcond = 2;

		if (debugLog || debugMinSpeed)
			Log.w(TAG, "checkRunningTooSlow() Sample min speed: " + minMetersPerSEcond);

		// Exactly 2 m/s passes, so together with the fast check the allowed band is 2 to 8 m/s
		// inclusive.
		return (playerMetersPerSecond < minMetersPerSEcond);
	}

	// Returns true when GPS tracking is in use and its accuracy is below GOOD.
	private boolean checkLackOfAccuracy() {
		boolean wrong = false;

		Constants.TRACKING currentTrackingMode = mChaseManager.getMissionRunService().getCurrentTrackingMode();
		// Other tracking modes never inhibit on accuracy.
		if (currentTrackingMode == Constants.TRACKING.GPS) {
			GPSManager gpsManager = mChaseManager.getMissionRunService().getGPSManager();
			GPSManager.ACCURACY accuracyGrade = gpsManager.getAccuracyAsEnum();
			if (accuracyGrade.ordinal() < GPSManager.ACCURACY.GOOD.ordinal()) {
				wrong = true;
			}
		}

		return wrong;
	}

}
