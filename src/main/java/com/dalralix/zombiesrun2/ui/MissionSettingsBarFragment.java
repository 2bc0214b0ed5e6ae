package com.dalralix.zombiesrun2.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.errors.Result;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.RunConfiguration;
import com.dalralix.zombiesrun2.data.RunCoordinator;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.StartingDecision;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;
import com.dalralix.zombiesrun2.game.managers.tracking.GPSManager;
import com.dalralix.zombiesrun2.ui.views.MovementValuePickerManager;
import com.dalralix.zombiesrun2.ui.views.MovementValuePickerPace;
import com.dalralix.zombiesrun2.ui.views.MovementValuePickerStride;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;
import com.dalralix.zombiesrun2.utils.music.Playlist;
import com.dalralix.zombiesrun2.utils.music.PlaylistHelper;
import com.dalralix.zombiesrun2.utils.number.UnitConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MissionSettingsBarFragment extends ZombiesRunContentFragment implements RunCoordinator, View.OnClickListener,
				                                                                     DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
				                                                                     RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "MissionSettingsBarFragment";
	private static final boolean DLOG_DIALOG = false;
	private static final boolean DLOG_PRECHECK = false;
	private static final boolean DLOG_RUN_CONFIG = false;
	private static final boolean DLOG_CAN_PLAY_MISSION_CHECK = false;
	private static final boolean DLOG = false;
	private static final boolean DBG_FORCE_INVALID_WORKOUT = false;

	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor mSharedPrefEditor;
	private View mPlaylistSelectionView;
	private ImageView mSettingsPlaylistIcon;
	private ScrollingTextView mSettingsPlaylistText;
	private ScrollingTextView mSettingsTrackingModeText;
	private TextView mSettingsChaseText;
	private TextView mSettingsAirdropText;
	private View mSettingsPlaylistView;
	private View mSettingsTrackingView;
	private View mSettingsChaseView;
	private View mSettingsAirdropView;
	private int mPlaylistId;
	private int mNumSongsInPlaylist;
	private AlertDialog mPrequisiteFailedDialog;
	private AlertDialog mExternalPlaylistDialog;
	private AlertDialog mEmptyPlaylistWarningDialog;
	private AlertDialog mNoTrackingWarningDialog;
	private AlertDialog mPlaylistTrackingWarningDialog;
	private AlertDialog mInvalidWorkoutDialog;
	private AlertDialog mPlaylistSelectDialog;
	private AlertDialog mTrackingDialog;
	private MovementValuePickerManager mNumberPickerDialogManager;
	private AlertDialog mNumberPickerDialog;
	private AlertDialog mZombieChaseDialog;
	private AlertDialog mZombieChaseWarningDialog;
	private AlertDialog mStartingDecisionDialog;
	private AlertDialog mGpsHardwareEnableDialog;
	private AlertDialog mContentProtectionWarningDialog;
	private AlertDialog mAirdropSelectDialog;
	private AlertDialog mAirdropGpsRequiredWarningDialog;
	private AlertDialog mAirdropDistanceWarningDialog;
	private RadioGroup mTrackingRadioGroup;
	private String mLastPlayedSceneCode;
	private boolean mMissionStartPending;
	private Mission mMissionToStart;
	private String mCurrentStartingDecision;
	public static final String OVERRIDE_CHASE_SETTING = "overrideChaseSetting";
	private RunConfiguration mClientProvidedRunConfiguration;

	private boolean mDidLaunchAndroidGPSSetting = false;
	private boolean mIgnoreNoPlaylist = false;
	private boolean mIgnoreNoTracking = false;

	private List<Playlist> mPlaylistItemList;

	private boolean mIsAirdropMission = false;
	private boolean mIsRaceMission = false;
	private boolean mIsIntervalMission = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// One editor is kept and reused for every write in this fragment. Each change is made
		// visible by commit().
		mSharedPrefEditor = mSharedPref.edit();
		mIgnoreNoPlaylist = mSharedPref.getBoolean("pref_ignore_empty_playlist", false);
		mIgnoreNoTracking = mSharedPref.getBoolean("pref_ignore_no_tracking", false);
	}

	/**
	 * Sets up the settings bar view and updates its display from the stored settings.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_mission_settings_bar, null);

		mSettingsPlaylistView = view.findViewById(R.id.settings_playlist);
		mSettingsPlaylistText = (ScrollingTextView) view.findViewById(R.id.playlist_text);
		mSettingsPlaylistIcon = (ImageView) view.findViewById(R.id.playlist_icon);
		mSettingsTrackingView = view.findViewById(R.id.settings_tracking);
		mSettingsTrackingModeText = (ScrollingTextView) view.findViewById(R.id.tracking_mode_text);

		mSettingsChaseView = view.findViewById(R.id.settings_chases);
		mSettingsChaseText = (TextView) view.findViewById(R.id.chases_text);

		mSettingsAirdropView = view.findViewById(R.id.settings_airdrop);
		mSettingsAirdropText = (TextView) view.findViewById(R.id.airdrop_text);

		// Chase and airdrop listeners are set by updateCategorySpecificViews().
		mSettingsPlaylistView.setOnClickListener(this);
		mSettingsTrackingView.setOnClickListener(this);

		// The starting decision is forgotten whenever the view is rebuilt.
		mCurrentStartingDecision = null;

		refreshPlaylists(); // no point in calling updatePlaylistDisplay()
							// without it
		updatePlaylistDisplay(mSharedPref.getInt("playlist_id_key", -1));
		updateTrackingReadout();
		updateCategorySpecificViews();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is read before any change so the preheat decision uses the stored mode.
		int savedTrackingMode = getTrackingMode(); 
		
		// Check if we just returned from the Android GPS Setting screen.
		// Immediately set tracking mode by changing radio button, if mDidLaunchAndroidGPSSetting == true
		// Otherwise someone just navigated to this screen from another screen/on startup so start tracking only.
		if(GPSManager.isProviderEnabled(getActivity())){
			// The flag is set only by the GPS dialog's positive button. Returning with the
			// provider on then stores GPS mode, which also starts GPS.
			if(mDidLaunchAndroidGPSSetting){
				// We came FROM the android setting menu to here. So enable the gps tracking mode.
				setTrackingMode(Constants.TRACKING.GPS);
			} else {
				// We came from a DIFFERENT SCREEN to this screen or from a cold start
				Log.i(TAG, "We came from a different screen to this screen... (possibly on startup)");
				if(savedTrackingMode == Constants.TRACKING.GPS.ordinal()){
					// Start up the GPS (preheat), incase the player just jumps right on in and starts the mission.
					Log.i(TAG, "Our saved tracking method is GPS, so start it (preheat)");
					startGPS();
				}
			}
		} else {
			// If the provider is still off, the saved GPS mode is left as is until the user
			// answers the dialog. Its negative button reverts it to NONE.
			if(savedTrackingMode == Constants.TRACKING.GPS.ordinal()){
				// The provider is not enabled but the saved tracking mode is GPS, so ask them to enable it
				showGpsHardwareEnableDialog();
			}
		}
		// Reset to false, so that we only take this action once.
		mDidLaunchAndroidGPSSetting = false; 
	}

	// Helper methods:
	private void updateChaseReadout(boolean chaseStatus) {
		if (chaseStatus)
			mSettingsChaseText.setText(R.string.mission_setting_chases_on);
		else
			mSettingsChaseText.setText(R.string.mission_setting_chases_off);
	}

	private void updateTrackingReadout() {
		int trackingMode = mSharedPref.getInt("tracking_mode_key", Constants.TRACKING.NONE.ordinal());
		if (trackingMode == Constants.TRACKING.NONE.ordinal()) {
			mSettingsTrackingModeText.setText(R.string.mission_setting_no_tracking);
		} else if (trackingMode == Constants.TRACKING.BOUNCE.ordinal()) {
			mSettingsTrackingModeText.setText(R.string.mission_setting_accelerometer);
		} else if (trackingMode == Constants.TRACKING.GPS.ordinal()) {
			mSettingsTrackingModeText.setText(R.string.mission_setting_gps);
		} else if (trackingMode == Constants.TRACKING.CONSTANT.ordinal()) {
			mSettingsTrackingModeText.setText(R.string.mission_setting_constant_speed);
		} else {
			Log.w(TAG, "tracking mode not within expected choices!");
		}
		mSettingsTrackingModeText.startScrolling();
	}

	private void updatePlaylistDisplay() {
		updatePlaylistDisplay(mPlaylistId);
	}

	/**
	 * An id that is not found is reset to -1 with zero songs, but only in memory. The saved
	 * preference keeps the old id. In external-player mode the song count is left untouched.
	 */
	private void updatePlaylistDisplay(int aPlaylistId) {

		mPlaylistId = aPlaylistId;
		if (ZombiesRunMainActivity.getAudioFocusHelper().allowAudioFocus()) {
			// configure display if an external player is known to be present
			mSettingsPlaylistIcon.setImageResource(R.drawable.setting_note);
			mSettingsPlaylistText.setText(R.string.mission_setting_external_playlist);
		} else {
			// configure display according to player-based playlist
			if (!PlaylistHelper.isPlaylistPresent(getActivity(), mPlaylistId)) {
				mPlaylistId = -1;
				mNumSongsInPlaylist = 0;
				mSettingsPlaylistText.setText(R.string.mission_setting_no_playlist);
				mSettingsPlaylistIcon.setImageResource(R.drawable.setting_note);
			} else {
				// This is an index into mPlaylistItemList, used against
				// PlaylistHelper.getPlaylistAtIndex(). It relies on refreshPlaylists() having run
				// and on both lists sharing the same order.
				int index = getPlaylistIndexFromId(mPlaylistId);
				mNumSongsInPlaylist = PlaylistHelper.getPlaylistAtIndex(index).getNumSongs();
				mSettingsPlaylistText.setText(PlaylistHelper.getPlaylistAtIndex(index).getName());
				boolean shuffle = mSharedPref.getBoolean("music_shuffle_key", false);
	
				if (shuffle) {
					mSettingsPlaylistIcon.setImageResource(R.drawable.setting_shuffle);
				} else {
					mSettingsPlaylistIcon.setImageResource(R.drawable.setting_note);
				}
			}
		}
		mSettingsPlaylistText.startScrolling();
	}

	private void refreshPlaylists() {
		mPlaylistItemList = PlaylistHelper.getFreshPlaylists(getActivity());
	}

	/**
	 * Returns the position of the first playlist with this id, or -1 if none matches.
	 */
	private int getPlaylistIndexFromId(int aPlaylistID) {
		int itemCount = 0;
		int indexToReturn = -1;
		for (Playlist playlist : mPlaylistItemList) {
			if (playlist.getId() == aPlaylistID) {
				indexToReturn = itemCount;
				break;
			}
			itemCount++;
		}
		return indexToReturn;
	}

	private int getTrackingMode() {
		return mSharedPref.getInt("tracking_mode_key", Constants.TRACKING.NONE.ordinal());
	}

	/**
	 * Tracking mode and distance estimation are written together. NONE and CONSTANT use
	 * constant-speed estimation; BOUNCE and GPS use tracker-based estimation. Both values go in a
	 * single commit.
	 */
	private void setTrackingMode(Constants.TRACKING trackingMode) {
		mSharedPrefEditor.putInt("tracking_mode_key", trackingMode.ordinal());
		// Update used DistEst mode if we need to
		if (trackingMode == Constants.TRACKING.NONE || trackingMode == Constants.TRACKING.CONSTANT) {
			mSharedPrefEditor.putInt("distance_estimate_key", Constants.DIST_ESTIMATION.CONSTANT_SPEED.ordinal());
		} else {
			mSharedPrefEditor.putInt("distance_estimate_key", Constants.DIST_ESTIMATION.TRACKER_BASED.ordinal());
		}

		// Only commit AFTER we've finished updating both shared preferences.
		mSharedPrefEditor.commit();

		// Based on the new trackingMode, start GPS if we need to.
		if (trackingMode == Constants.TRACKING.GPS) {
			startGPS();
		} else {
			stopGPS();
		}

		updateTrackingReadout();
	}

	private void refreshTrackingChoice() {
		if (getTrackingMode() == Constants.TRACKING.GPS.ordinal()) {
			mTrackingRadioGroup.check(R.id.tracking_rb_gps);
		} else if (getTrackingMode() == Constants.TRACKING.BOUNCE.ordinal()) {
			mTrackingRadioGroup.check(R.id.tracking_rb_bounce);
		} else if (getTrackingMode() == Constants.TRACKING.CONSTANT.ordinal()) {
			mTrackingRadioGroup.check(R.id.tracking_rb_constant);
		} else {
			mTrackingRadioGroup.check(R.id.tracking_rb_none);
		}
		refreshTrackingDialogDisplay();
		// The listener is attached only after the programmatic check(). Otherwise restoring the
		// saved choice would call setTrackingMode() or pop the GPS dialog.
		mTrackingRadioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * This can be called when no tracking dialog has been built, for example after the pace or
	 * stride picker, so it needs the null check. The detail views must be inside the
	 * tracking_options group to be found.
	 */
	private void refreshTrackingDialogDisplay() {
		if (mTrackingRadioGroup != null) {

			int trackingMode = mTrackingRadioGroup.getCheckedRadioButtonId();

			View detailsConstant = mTrackingRadioGroup.findViewById(R.id.tracking_constant_details);
			View detailsBounce = mTrackingRadioGroup.findViewById(R.id.tracking_bounce_details);

			switch (trackingMode) {
				case R.id.tracking_rb_none:
					detailsConstant.setVisibility(View.GONE);
					detailsBounce.setVisibility(View.GONE);
					break;
	
				case R.id.tracking_rb_gps:
					detailsConstant.setVisibility(View.GONE);
					detailsBounce.setVisibility(View.GONE);
					break;
	
				case R.id.tracking_rb_bounce:
					detailsConstant.setVisibility(View.GONE);
					detailsBounce.setVisibility(View.VISIBLE);
					((TextView) mTrackingRadioGroup.findViewById(R.id.tracking_bounce_detail_value)).setText(getResources().getText(
						R.string.current_setting_stride)
						+ " " + getStrideTrackingValueString());
					break;
	
				case R.id.tracking_rb_constant:
					detailsConstant.setVisibility(View.VISIBLE);
					detailsBounce.setVisibility(View.GONE);
					((TextView) mTrackingRadioGroup.findViewById(R.id.tracking_constant_detail_value)).setText(getResources().getText(
						R.string.current_setting_pace)
						+ " " + getConstantTrackingValueString());
					break;
			}
		}
	}

	/**
	 * Metres example: 150 cm gives 1 m and 50 cm, shown as "1.50m". Feet example: 60 inches gives
	 * 5' 0". Any other unit value returns null.
	 */
	private String getStrideTrackingValueString() {
		int strideValue;
		int stride_units = mSharedPref.getInt("stride_units_key", Constants.STRIDE_UNITS.METRES.ordinal());
		int savedStrideLengthCmValue = mSharedPref.getInt("stride_length_cm_key", 150);
		String strideValueString = null;
		if (stride_units == Constants.STRIDE_UNITS.METRES.ordinal()) {
			int centimetre = savedStrideLengthCmValue % 100;
			strideValue = (savedStrideLengthCmValue - centimetre) / 100;
			strideValueString = strideValue + "." + String.format("%02d", centimetre) + "m";
		} else if (stride_units == Constants.STRIDE_UNITS.FEET.ordinal()) {
			float savedStrideInInch = UnitConverter.INSTANCE.centimetreToInch(savedStrideLengthCmValue);
			int savedStrideInInchAsInt = UnitConverter.INSTANCE.roundUpToInt(savedStrideInInch);
			int inch = savedStrideInInchAsInt % 12;
			strideValue = (savedStrideInInchAsInt - inch) / 12;
			strideValueString = strideValue + "' " + inch + "\"";
		}

		return strideValueString;
	}

	/**
	 * Per-km example: 360 s gives 6 min 0 s, shown as "6:00". Minutes come from the converter and
	 * seconds from the rounded total mod 60. The per-mile branch has its own default when the key
	 * is missing.
	 */
	private String getConstantTrackingValueString() {
		int paceValue;
		int currentPaceUnitsIndex = mSharedPref.getInt("pace_units", Constants.PACE_UNITS.MINS_PER_KM.ordinal());
		String paceValueString = null;
		if (currentPaceUnitsIndex == Constants.PACE_UNITS.MINS_PER_KM.ordinal()) {
			int paceSecsPerKm = mSharedPref.getInt("pace_sec_per_km_key", 360);
			int secs = paceSecsPerKm % 60;
			paceValue = (paceSecsPerKm - secs) / 60;
			paceValueString = paceValue + ":" + String.format("%02d", secs) + " " + getResources().getText(R.string.setting_mins_per_km);
		} else if (currentPaceUnitsIndex == Constants.PACE_UNITS.MINS_PER_MILE.ordinal()) {
			int[] paceMinsPerKM = new int[2];
			int paceSecsPerKmAsMiles = mSharedPref.getInt("pace_sec_per_km_key", 580);
			paceMinsPerKM[0] = paceSecsPerKmAsMiles / 60;
			paceMinsPerKM[1] = paceSecsPerKmAsMiles % 60;

			int[] paceMinsPerMile = UnitConverter.INSTANCE.minsKmTominsMile(paceMinsPerKM[0], paceMinsPerKM[1]);

			float paceInSecsTotal = UnitConverter.INSTANCE.minsToSecs(paceMinsPerMile[0], paceMinsPerMile[1]);
			int paceInSecsTotalAsInt = UnitConverter.INSTANCE.roundUpToInt(paceInSecsTotal);
			int seconds = paceInSecsTotalAsInt % 60;
			paceValueString = paceMinsPerMile[0] + ":" + String.format("%02d", seconds) + " "
			                  + getResources().getText(R.string.setting_mins_per_mile);
		}
		return paceValueString;
	}

	/**
	 * Requests GPS; if already started does nothing.
	 */
	private void startGPS() {
		if (ZombiesRunMainActivity.getGPSManager().getState() != GPSManager.STATE.RUNNING) {
			ZombiesRunMainActivity.getGPSManager().start();
		}
	}

	/**
	 * Requests GPS to stop; if already stopped does nothing.
	 */
	private void stopGPS() {
		if (ZombiesRunMainActivity.getGPSManager().getState() != GPSManager.STATE.IDLE) {
			ZombiesRunMainActivity.getGPSManager().stop();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mIgnoreNoPlaylist = isChecked;
	}

	private void saveIgnoreEmptyPlaylistSetting() {
		mSharedPrefEditor.putBoolean("pref_ignore_empty_playlist", mIgnoreNoPlaylist);
		mSharedPrefEditor.commit();
	}

	/**
	 * Choosing GPS while the location provider is off does not store GPS. It asks the user to
	 * enable it instead, and onResume() stores GPS on return. The radio button can therefore show
	 * GPS while the stored mode is unchanged.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == mTrackingRadioGroup) {
			if (checkedId == R.id.tracking_rb_gps) {
				if (!GPSManager.isProviderEnabled(getActivity())) {
					showGpsHardwareEnableDialog();
				} else {
					setTrackingMode(Constants.TRACKING.GPS);
				}
			} else if (checkedId == R.id.tracking_rb_bounce) {
				setTrackingMode(Constants.TRACKING.BOUNCE);
			} else if (checkedId == R.id.tracking_rb_constant) {
				setTrackingMode(Constants.TRACKING.CONSTANT);
			} else if (checkedId == R.id.tracking_rb_none) {
				setTrackingMode(Constants.TRACKING.NONE);
			}
			refreshTrackingDialogDisplay();
		}
	}

	/**
	 * Only the two warning dialogs clear mMissionStartPending on dismissal. The others are simply
	 * dismissed.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (mTrackingDialog == dialog) {
			if (mTrackingDialog != null) {
				mTrackingDialog.dismiss();
			}
		}else if (mPlaylistSelectDialog == dialog) {
			if (mPlaylistSelectDialog != null) {
				mPlaylistSelectDialog.dismiss();
			}
		} else if (mPlaylistTrackingWarningDialog == dialog) {
			// If it wasn't set to false by a button click, then it was user cancelled
			if (mPlaylistTrackingWarningDialog != null) {
				mPlaylistTrackingWarningDialog.dismiss();
			}
			
			mMissionStartPending = false;
		} else if (mNoTrackingWarningDialog == dialog) {
			// If it wasn't set to false by a button click, then it was user cancelled
			if (mNoTrackingWarningDialog != null) {
				mNoTrackingWarningDialog.dismiss();
			}
			
			mMissionStartPending = false;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are told apart by identity, so each show method must assign its field before
		// show().
		if (dialog == mZombieChaseDialog) {
			// update zombie chase setting
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					mSharedPrefEditor.putBoolean("zombie_chase_key", false);
					mSharedPrefEditor.commit();
					break;
	
				case DialogInterface.BUTTON_POSITIVE:
					// Show zombie chases Warning Dialog ("Are you sure?")
					showZombieChaseWarningDialog();
					break;
			}
		} else if (dialog == mStartingDecisionDialog) {
			// Store the users decision and then restart the mission
			StartingDecision decisionChosen = mMissionToStart.getStartingDecisions().get(which);
			mCurrentStartingDecision = decisionChosen.getIdentifier();
			restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
		} else if (dialog == mZombieChaseWarningDialog) {
			// update zombie chase setting
			switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					mSharedPrefEditor.putBoolean("zombie_chase_key", false);
					mSharedPrefEditor.commit();

					updateChaseReadout(false);
					break;
	
				case DialogInterface.BUTTON_POSITIVE:
					// Switch chases on
					mSharedPrefEditor.putBoolean("zombie_chase_key", true);
					mSharedPrefEditor.commit();
	
					updateChaseReadout(true);
					break;
			}
		}
		else if (dialog == mExternalPlaylistDialog) {
			// Warning dialog. Offer to take user to settings
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					// user has chosen to go to settings to turn off external player mode
					getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.SETTINGS);
					break;

				default:
					break;
			}
		} else if (dialog == mPlaylistSelectDialog) {
			// User chose a playlist to use
			Playlist selectedPlaylist = PlaylistHelper.getPlaylistAtIndex(which);
			mPlaylistId = selectedPlaylist.getId();
			mNumSongsInPlaylist = selectedPlaylist.getNumSongs();
			mSharedPrefEditor.putInt("playlist_id_key", mPlaylistId);
			mSharedPrefEditor.commit();

			updatePlaylistDisplay();
			
			// This is set only by the warning dialogs, so picking a playlist from the bar does not
			// start a mission.
			if (mMissionStartPending) {
				restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
			}
			
		} else if (dialog == mTrackingDialog) {
			if (mMissionStartPending) {
				restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
			}
		} else if (dialog == mGpsHardwareEnableDialog) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Open location settings on system, when he gets back, change the tracking method to GPS if the provider is on.
					mDidLaunchAndroidGPSSetting = true;
					startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					mDidLaunchAndroidGPSSetting = false;
					
					// As we didn't turn on the Android GPS setting, we don't want to store
					// tracking mode as GPS - revert back to NONE.
					if(getTrackingMode() == Constants.TRACKING.GPS.ordinal()){
						setTrackingMode(Constants.TRACKING.NONE);
					}
					break;
				default:
					break;
			}
		} else if (dialog == mNoTrackingWarningDialog) {
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					mIgnoreNoTracking = true;
					restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					// The start is abandoned here so the user can change tracking; the same holds
					// for 576 and 593. Updates are re-enabled and mMissionStartPending stays true,
					// so picking a value restarts the check.
					getZombiesRun().enableSafeForUpdates();
					showTrackingDialog();
					break;
					
				case DialogInterface.BUTTON_NEUTRAL:
					mMissionStartPending = false;
					getZombiesRun().enableSafeForUpdates();
					break;
			}
			
		} else if (dialog == mEmptyPlaylistWarningDialog) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Order matters here. The checkbox state, already copied into
					// mIgnoreNoPlaylist by onCheckedChanged(), is saved first. Only then is the
					// field forced to true, so this start continues even if the box was left
					// unticked.
					saveIgnoreEmptyPlaylistSetting();
					mIgnoreNoPlaylist = true;
					restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					getZombiesRun().enableSafeForUpdates();
					showMusicPlaylistDialog();
					
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					mMissionStartPending = false;
					getZombiesRun().enableSafeForUpdates();
					break;
			}
			
		} else if (dialog == mPlaylistTrackingWarningDialog) {
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					mIgnoreNoTracking = true;
					mIgnoreNoPlaylist = true;
					restartMissionPreCheck(mIgnoreNoPlaylist, mIgnoreNoTracking);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					getZombiesRun().enableSafeForUpdates();
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					mMissionStartPending = false;
					break;
			}
			
		} else if (dialog == mNumberPickerDialog) {
			switch (which) {
				case AlertDialog.BUTTON_POSITIVE:
					// The values are saved before the references are dropped. The detail line is
					// then refreshed to show the new stride or pace.
					mNumberPickerDialogManager.saveValues();
					mNumberPickerDialog = null;
					mNumberPickerDialogManager = null;
					refreshTrackingDialogDisplay();
					break;
			}
		} else if (dialog == mAirdropSelectDialog) {
			// The options are built one-way then return, so which matches the AIRDROP_MODE
			// ordinals.
			if (which == Constants.AIRDROP_MODE.ONE_WAY.ordinal()) {
				mSharedPrefEditor.putString("airdrop_returning", Constants.AIRDROP_MODE.ONE_WAY.getName());
				mSharedPrefEditor.commit();
				mSettingsAirdropText.setText(Constants.AIRDROP_MODE.ONE_WAY.getName());
			} else if (which == Constants.AIRDROP_MODE.RETURN.ordinal()) {
				mSharedPrefEditor.putString("airdrop_returning", Constants.AIRDROP_MODE.RETURN.getName());
				mSharedPrefEditor.commit();
				mSettingsAirdropText.setText(Constants.AIRDROP_MODE.RETURN.getName());
			}
		} else if (dialog == mPrequisiteFailedDialog || dialog == mContentProtectionWarningDialog || dialog == mInvalidWorkoutDialog
				|| dialog == mAirdropGpsRequiredWarningDialog || dialog == mAirdropDistanceWarningDialog) {
			getZombiesRun().enableSafeForUpdates();
		}
		// Every dialog handled here is dismissed after its button, including list dialogs where
		// which is an index.
		dialog.dismiss();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
			case R.id.missing_setting_dialog_configure_playlist:
				showMusicPlaylistDialog();
				if (mPlaylistTrackingWarningDialog != null) {
					mPlaylistTrackingWarningDialog.dismiss();
				}
				break;
			
			case R.id.missing_setting_dialog_configure_tracking:
				showTrackingDialog();
				if (mPlaylistTrackingWarningDialog != null) {
					mPlaylistTrackingWarningDialog.dismiss();
				}
				break;
			
			case R.id.playlist_shuffle_checkbox:
				mSharedPrefEditor.putBoolean("music_shuffle_key", ((CheckBox) view).isChecked());
				mSharedPrefEditor.commit();
				updatePlaylistDisplay();
				break;
			
			// This clears the playlist and shuffle in one commit. The id of -1 then shows as "no
			// playlist".
			case R.id.playlist_button_no_music:
				mPlaylistSelectDialog.dismiss();
				
				mPlaylistId = -1;
				mNumSongsInPlaylist = 0;
				
				// turn off shuffle
				mSharedPrefEditor.putBoolean("music_shuffle_key", false);
				mSharedPrefEditor.putInt("playlist_id_key", mPlaylistId);
				mSharedPrefEditor.commit();
				updatePlaylistDisplay(mPlaylistId);
				break;
			
			case R.id.tracking_change_bounce_setting:
				showStrideSelectionDialog();
				break;
			
			case R.id.tracking_change_constant_setting:
				showPaceSelectionDialog();
				break;
			
			// Opening a setting from the bar is not part of a start attempt, so a change here must
			// not restart the precheck.
			case R.id.settings_playlist:
				mMissionStartPending = false;
				if (ZombiesRunMainActivity.getAudioFocusHelper().allowAudioFocus()) {
					showExternalPlaylistDialog();
				} else {
					showMusicPlaylistDialog();
				}
				break;
				
			case R.id.settings_tracking:
				mMissionStartPending = false;
				showTrackingDialog();
				break;
				
			// Turning chases off takes effect at once. Turning them on needs a yes in two dialogs.
			case R.id.settings_chases:
				mMissionStartPending = false;
				if (mSharedPref.getBoolean("zombie_chase_key", false)) {
					// Turn chases off
					mSharedPrefEditor.putBoolean("zombie_chase_key", false);
					mSharedPrefEditor.commit();
					updateChaseReadout(false);
				} else
					showZombieChaseDialog();
				break;
				
			case R.id.settings_airdrop:
				mMissionStartPending = false;
				showAirdropSelectDialog();
				break;
			
			default:
				break;
		}
	}

	private void showInvalidWorkoutDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("Invalid Workout");
		builder.setMessage(errorMessage);
		builder.setPositiveButton(getString(R.string.label_ok), this);
		builder.setCancelable(true);

		mInvalidWorkoutDialog = builder.create();
		mInvalidWorkoutDialog.show();
	}
	
	@SuppressLint("DefaultLocale")
	private void showExternalPlaylistDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(getText(R.string.setting_title_external_player));
		
		String message = (String)getText(R.string.alert_message_external_player_warning);
		String settingTitle = (String)getText(R.string.setting_title_external_player);
		message = String.format(message, settingTitle, settingTitle);
		builder.setMessage(message);
		
		String goToLabel = (String)getText(R.string.label_go_to);
		goToLabel = String.format(goToLabel, getText(R.string.menu_settings));
		builder.setPositiveButton(goToLabel, this);
		builder.setNegativeButton(getText(R.string.label_cancel), this);

		mExternalPlaylistDialog = builder.create();
		mExternalPlaylistDialog.show();
	}

	private void showMusicPlaylistDialog() {
		refreshPlaylists();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Get the stored pref for shuffle and display
		mPlaylistSelectionView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.dialog_playlist, null);
		((TextView) mPlaylistSelectionView.findViewById(R.id.playlist_button_no_music)).setOnClickListener(this);
		boolean oldShuffle = mSharedPref.getBoolean("music_shuffle_key", false);
		((CheckBox) mPlaylistSelectionView.findViewById(R.id.playlist_shuffle_checkbox)).setChecked(oldShuffle);
		((CheckBox) mPlaylistSelectionView.findViewById(R.id.playlist_shuffle_checkbox)).setOnClickListener(this);
		
		builder.setView(mPlaylistSelectionView);

		builder.setTitle(getString(R.string.message_alert_select_playlist));
		String[] playlistNames = new String[mPlaylistItemList.size()];
		int i = 0;
		for (Playlist playlist : mPlaylistItemList) {
			playlistNames[i] = playlist.getName();
			i++;
		}

		builder.setItems(playlistNames, this);

		mPlaylistSelectDialog = builder.create();
		mPlaylistSelectDialog.setOnDismissListener(this);
		mPlaylistSelectDialog.show();
	}

	private void showZombieChaseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.setting_title_zombie_chase));
		builder.setMessage(getText(R.string.message_alert_zombie_chase));
		builder.setPositiveButton(R.string.label_yes, this);
		builder.setNegativeButton(R.string.label_no, this);

		mZombieChaseDialog = builder.create();
		mZombieChaseDialog.show();
	}

	private void showZombieChaseWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.setting_title_zombie_chase));

		builder.setMessage(getText(R.string.message_alert_zombie_chase_warning));
		builder.setPositiveButton(R.string.label_alert_yes_zombie_chases, this);
		builder.setNegativeButton(R.string.label_alert_no_zombie_chases, this);
		builder.setCancelable(false);

		mZombieChaseWarningDialog = builder.create();
		mZombieChaseWarningDialog.show();
	}

	/**
	 * Shows the dialog box for choosing the tracking mode.
	 */
	private void showTrackingDialog() {
		// The old dialog is dismissed first so only one tracking dialog, and one
		// mTrackingRadioGroup, is ever live.
		if (mTrackingDialog != null) {
			mTrackingDialog.dismiss();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_tracking_title));

		LayoutInflater factory = getActivity().getLayoutInflater();
		View inflatedLayout = factory.inflate(R.layout.dialog_tracking_settings, null);
		mTrackingRadioGroup = (RadioGroup) inflatedLayout.findViewById(R.id.tracking_options);

		refreshTrackingChoice();

		inflatedLayout.findViewById(R.id.tracking_change_bounce_setting).setOnClickListener(this);
		inflatedLayout.findViewById(R.id.tracking_change_constant_setting).setOnClickListener(this);

		builder.setView(inflatedLayout);
		builder.setPositiveButton(getString(R.string.label_ok), this);

		mTrackingDialog = builder.create();
		mTrackingDialog.setOnDismissListener(this);
		mTrackingDialog.show();
	}

	/**
	 * Shows dialog for setting pace.
	 */
	private void showPaceSelectionDialog() {
		// A previous picker is dismissed and its manager dropped, so the OK button only saves the
		// manager built here.
		if (mNumberPickerDialog != null) {
			mNumberPickerDialog.dismiss();
			mNumberPickerDialogManager = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_pace_title));
		builder.setMessage(getText(R.string.alert_message_time_body));

		LayoutInflater factory = getActivity().getLayoutInflater();
		View v = factory.inflate(R.layout.dialog_picker_pace, null);
		builder.setView(v);
		builder.setPositiveButton(getString(R.string.label_ok), this);
		builder.setCancelable(false);

		mNumberPickerDialogManager = new MovementValuePickerPace(
			this,
			(NumberPicker) v.findViewById(R.id.unit_number_picker_1),
			(NumberPicker) v.findViewById(R.id.unit_number_picker_2),
			(NumberPicker) v.findViewById(R.id.unit_number_picker_3),
			(TextView) v.findViewById(R.id.unit_divider_1),
			(TextView) v.findViewById(R.id.unit_divider_2));
		mNumberPickerDialog = builder.create();
		mNumberPickerDialog.setOnDismissListener(this);
		mNumberPickerDialog.show();
	}

	/**
	 * Shows a selection dialog for stride.
	 */
	private void showStrideSelectionDialog() {
		if (mNumberPickerDialog != null) {
			mNumberPickerDialog.dismiss();
			mNumberPickerDialogManager = null;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_stride_title));
		builder.setMessage(getText(R.string.alert_message_stride_body));

		LayoutInflater factory = getActivity().getLayoutInflater();
		View v = factory.inflate(R.layout.dialog_picker_stride, null);
		builder.setView(v);
		builder.setPositiveButton(getString(R.string.label_ok), this);
		builder.setCancelable(false);

		mNumberPickerDialogManager = new MovementValuePickerStride(
			this,
			(NumberPicker) v.findViewById(R.id.unit_number_picker_1),
			(NumberPicker) v.findViewById(R.id.unit_number_picker_2),
			(NumberPicker) v.findViewById(R.id.unit_number_picker_3),
			(TextView) v.findViewById(R.id.unit_divider_1),
			(TextView) v.findViewById(R.id.unit_divider_2));
		mNumberPickerDialog = builder.create();
		mNumberPickerDialog.setOnDismissListener(this);
		mNumberPickerDialog.show();
	}

	/**
	 * Shows a dialog box asking if the system should be requested that the user is asked to enable GPS.
	 */
	private void showGpsHardwareEnableDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_no_gps_title));
		builder.setMessage(getText(R.string.alert_message_no_gps_body));
		builder.setPositiveButton(R.string.alert_message_no_gps_positive_button_label, this);
		builder.setNegativeButton(R.string.alert_message_no_gps_negative_button_label, this);
		builder.setCancelable(false);

		mGpsHardwareEnableDialog = builder.create();
		mGpsHardwareEnableDialog.show();
	}

	/**
	 * Shows a dialog notifying the user that they have an empty playlist (or none at all!), and asks if they
	 * wish to configure a playlist.
	 */
	public void showEmptyPlaylistWarningDialog() {
		// This is set before showing so that fixing the playlist from the negative button restarts
		// the check.
		mMissionStartPending = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_empty_playlist_title));
		builder.setMessage(getText(R.string.alert_message_empty_playlist_body));

		LayoutInflater factory = getActivity().getLayoutInflater();
		View v = factory.inflate(R.layout.dialog_no_playlist_warning, null);
		
		// The box starts from the saved preference. Toggling it only updates mIgnoreNoPlaylist
		// until the positive button saves it.
		CheckBox check = (CheckBox) v.findViewById(R.id.ignore_playlist_warning_checkbox);
		check.setChecked(mSharedPref.getBoolean("pref_ignore_empty_playlist", false));
		mIgnoreNoPlaylist = check.isChecked();
		check.setOnCheckedChangeListener(this);
		
		builder.setView(v);

		builder.setPositiveButton(R.string.alert_message_empty_playlist_positive_button_label, this);
		builder.setNegativeButton(R.string.alert_message_empty_playlist_negative_button_label, this);
		builder.setNeutralButton(R.string.label_cancel, this);
		builder.setCancelable(false);

		mEmptyPlaylistWarningDialog = builder.create();
		mEmptyPlaylistWarningDialog.show();
	}

	/**
	 * Shows a dialog box which asks if the user wants to continue but also notifies them that no tracking will take place.
	 */
	public void showNoTrackingWarningDialog() {
		// The previous warning is dismissed so repeated prechecks do not stack copies.
		if (mNoTrackingWarningDialog != null) {
			mNoTrackingWarningDialog.dismiss();
		}
		
		mMissionStartPending = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_no_tracking_title));
		builder.setMessage(getText(R.string.alert_message_no_tracking_body));
		builder.setPositiveButton(R.string.alert_message_no_tracking_positive_button_label, this);
		builder.setNegativeButton(R.string.alert_message_no_tracking_negative_button_label, this);
		builder.setNeutralButton(R.string.label_cancel, this);
		builder.setCancelable(false);

		mNoTrackingWarningDialog = builder.create();
		mNoTrackingWarningDialog.show();
	}

	/**
	 * Shows a dialog box which asks if the user wants to continue but also notifies them that no tracking & no playlist
	 * will be active.
	 */
	public void showPlaylistTrackingWarningDialog() {
		mMissionStartPending = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_no_playlist_tracking_title));
		builder.setMessage(getText(R.string.alert_message_no_playlist_tracking_body));
		builder.setPositiveButton(R.string.alert_message_no_playlist_tracking_positive_button_label, this);
		builder.setNegativeButton(R.string.alert_message_no_playlist_tracking_negative_button_label, this);
		builder.setCancelable(false);
		
		LayoutInflater factory = getActivity().getLayoutInflater();
		View v = factory.inflate(R.layout.dialog_missing_mission_settings, null);
		v.findViewById(R.id.missing_setting_dialog_configure_playlist).setOnClickListener(this);
		v.findViewById(R.id.missing_setting_dialog_configure_tracking).setOnClickListener(this);
		
		builder.setView(v);

		mPlaylistTrackingWarningDialog = builder.create();
		mPlaylistTrackingWarningDialog.show();
	}

	/**
	 * Shows a dialog which displays the starting decisions.
	 */
	private void showStartingDecisionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_decision_title));

		// Populate an array of the available decisions, with the titles we can display in the ListView
		ArrayList<StartingDecision> startingDecisions = mMissionToStart.getStartingDecisions();
		String[] decisionTitles = new String[startingDecisions.size()];
		for(int i=0; i<startingDecisions.size(); i++) {
			decisionTitles[i] = startingDecisions.get(i).getTitle();
		}
		builder.setItems(decisionTitles, this);
		builder.setCancelable(false);

		mStartingDecisionDialog = builder.create();
		mStartingDecisionDialog.show();
	}

	/**
	 * Shows a dialog informing the player which prerequisite missions must be passed
	 * before they can start this one.
	 * @param missionsRequired codes of the missions still required
	 */
	private void showPrequisiteFailureDialog(ArrayList<String> missionsRequired) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Cannot play mission");

		String message;
		// With several codes, any code that findMission() cannot resolve is left out of the
		// message.
		if (missionsRequired.size() == 1) {
			Mission missionRequired = MissionProvider.INSTANCE.findMission(missionsRequired.get(0));

			if (missionRequired != null) {
				message = "You must play mission \u201c" + missionRequired.getName() + "\u201d (" + missionRequired.getCode() + ") first.";
			} else {
				message = "You must play mission " + missionsRequired.get(0) + " first.";
			}
		}
		else {
			message = "You must play these missions first:\n\n";
			for (String missionCode:missionsRequired) {
				Mission missionRequired = MissionProvider.INSTANCE.findMission(missionCode);
				if (missionRequired != null) {
					message += missionRequired.getCode() + ": \u201c" + missionRequired.getName() + "\u201d\n";
				}
			}
		}

		builder.setMessage(message);
		builder.setNeutralButton(R.string.label_ok, this);

		mPrequisiteFailedDialog = builder.create();
		mPrequisiteFailedDialog.show();
	}

	/**
	 * Shows an explanation dialog when the mission the user is attempting to start is not free
	 * and its mission list cannot currently be played.
	 */
	private void showContentProtectionError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(R.string.alert_message_content_protection_warning);
		builder.setNeutralButton(R.string.label_ok, this);

		mContentProtectionWarningDialog = builder.create();
		mContentProtectionWarningDialog.show();
	}

	/**
	 * Shows a dialog asking whether the user wants a one-way airdrop mission or a return trip.
	 */
	private void showAirdropSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.message_alert_select_airdrop));

		String[] airdropOptions = {
		        getString(R.string.one_way_label),
		        getString(R.string.return_label),
		    };
		builder.setItems(airdropOptions, this);
		
		mAirdropSelectDialog = builder.create();
		mAirdropSelectDialog.show();
	}

	/**
	 * Shows a dialog notifying the user that GPS will be required to track an airdrop mission.
	 */
	private void showAirdropGpsRequiredWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_airdrop_gps_title));
		builder.setMessage(getText(R.string.alert_message_airdrop_gps_body));
		builder.setPositiveButton(R.string.alert_message_airdrop_gps_positive_button_label, this);
		builder.setCancelable(false);

		mAirdropGpsRequiredWarningDialog = builder.create();
		mAirdropGpsRequiredWarningDialog.show();
	}

	/**
	 * Shows a dialog notifying the user that the airdrop distance is outside the allowed range.
	 */
	private void showAirdropDistanceMinMaxWarningDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getText(R.string.alert_message_airdrop_distance_title));
		builder.setMessage(getText(R.string.alert_message_airdrop_distance_body));
		builder.setPositiveButton(R.string.alert_message_airdrop_distance_positive_button_label, this);
		builder.setCancelable(false);

		mAirdropDistanceWarningDialog = builder.create();
		mAirdropDistanceWarningDialog.show();
	}

	public String getLastPlayedSceneCode(String missionCode){
		return MissionProvider.INSTANCE.getLastPlayedSceneCode(getZombiesRun(), missionCode);
	}

	/**
	 * This does not change mMissionStartPending. The warning dialogs set that flag and
	 * clearMissionToStart() resets it.
	 */
	private void setMissionToStart(Mission missionToStart, String lastPlayedSceneCode) {
		this.mMissionToStart = missionToStart;
		this.mLastPlayedSceneCode = lastPlayedSceneCode;
	}

	public void clearMissionToStart() {
		this.mMissionToStart = null;
		this.mLastPlayedSceneCode = null;
		this.mMissionStartPending = false;

		this.mClientProvidedRunConfiguration = null;
	}

	/**
	 * This reruns the checks after a dialog answer, using the in-memory ignore flags rather than
	 * the saved preferences. A "continue anyway" answer therefore applies to this start even when
	 * it was not saved. It does nothing once clearMissionToStart() has run.
	 */
	private void restartMissionPreCheck(boolean ignoreNoPlaylist, boolean ignoreNoTracking) {
		Log.d(TAG, "restartMissionPreCheck(ignoreNoPlaylist: " + ignoreNoPlaylist + ", ignoreNoTracking " + ignoreNoTracking + ")");

		if (mMissionToStart != null) {

			// If a RunConfiguration was provided to us, then we simply use that run config.
			if (mClientProvidedRunConfiguration != null) {
				Log.d(TAG, "\t got a provided run config, use it");
				startMissionPreCheck(
					mClientProvidedRunConfiguration,
					mLastPlayedSceneCode,
					ignoreNoPlaylist,
					ignoreNoTracking);

			} else {
				Log.d(TAG, "\t no provided run config, use raw config properties.");

				startMissionPreCheck(mMissionToStart, mLastPlayedSceneCode, ignoreNoPlaylist, ignoreNoTracking);
			}
		}
	}

	/**
	 * Starts the pre-check for a mission, reading the ignore flags from preferences.
	 */
	public void startMissionPreCheck(Mission missionToStart, String lastPlayedSceneCode) {
		Log.d(TAG, "startMissionPreCheck(Mission: " + missionToStart.getName() + ", lastPlayedSceneCode: " + lastPlayedSceneCode + ")");

		final boolean ignoreNoPlaylist = mSharedPref.getBoolean("pref_ignore_empty_playlist", false);
		final boolean ignoreNoTracking = mSharedPref.getBoolean("pref_ignore_no_tracking", false);

		// Ensure that no client RC is registered; as we're reading from preferences.
		mClientProvidedRunConfiguration = null;
		
		startMissionPreCheck(missionToStart, lastPlayedSceneCode, ignoreNoPlaylist, ignoreNoTracking);
	}

	private void startMissionPreCheck(Mission missionToStart, String lastPlayedSceneCode, boolean ignoreNoPlaylist, boolean ignoreNoTracking){
		// Create a run config using the mission & use that:
		RunConfiguration runConfiguration = new RunConfiguration();
		runConfiguration.setMission(missionToStart);
		startMissionPreCheck(runConfiguration, lastPlayedSceneCode, ignoreNoPlaylist, ignoreNoTracking);
	}

	/**
	 * Starts the pre-check with a client-provided RunConfiguration, which is kept and used
	 * for any restarted pre-checks.
	 * @param runConfiguration the run configuration to use
	 */
	public void startMissionPreCheck(RunConfiguration runConfiguration) {

		final boolean ignoreNoPlaylist = mSharedPref.getBoolean("pref_ignore_empty_playlist", false);
		final boolean ignoreNoTracking = mSharedPref.getBoolean("pref_ignore_no_tracking", false);
		
		// The config is kept so that restarts (1117) and the override at 1174 reuse it until
		// clearMissionToStart() or a preference-based start clears it.
		mClientProvidedRunConfiguration = runConfiguration;
		
		startMissionPreCheck(runConfiguration, null, ignoreNoPlaylist, ignoreNoTracking);
	}

	private void startMissionPreCheck(RunConfiguration runConfiguration, String lastPlayedSceneCode,
		boolean ignoreNoPlaylist, boolean ignoreNoTracking) {
		// If we've been passed a client-based config, we use that instead of the one passed in.
		if (mClientProvidedRunConfiguration != null) {
			// Once a client config has been registered, it wins over whatever config the caller
			// built. A restart from a dialog therefore keeps the client's workout and decision
			// settings.
			runConfiguration = mClientProvidedRunConfiguration;
		}

		final Mission missionToStart = runConfiguration.getMission();

		ZombiesRunMainActivity mainActivity = super.getZombiesRun();
		final DatabaseHelper databaseHelper = mainActivity.getDatabaseHelper();
		final Player player = databaseHelper.getCurrentPlayer(mainActivity);

		// Updates stay disabled while any dialog from this chain is open. Every button that
		// abandons the start to let the user change a setting calls enableSafeForUpdates() again.
		mainActivity.disableSafeForUpdates();

		// Zero songs covers both a missing playlist (updatePlaylistDisplay() sets the count to 0)
		// and an empty one.
		boolean noPlaylist = mNumSongsInPlaylist > 0 ? false : true;
		int trackingMode = mSharedPref.getInt("tracking_mode_key",
		                                      Constants.TRACKING.NONE.ordinal());
		boolean noTracking = trackingMode == Constants.TRACKING.NONE.ordinal() ? true : false;

		// This is stored before any dialog shows, so restartMissionPreCheck() can repeat the check
		// after the user answers.
		setMissionToStart(missionToStart, lastPlayedSceneCode);

		// Load the mission script if its scenes haven't been loaded yet.
		if(!mMissionToStart.hasScenes()){
			MissionProvider.INSTANCE.loadMissionScript(getActivity(), mMissionToStart.getCode());
		}

		// Calculates distance, only when running airdrop
		double dist = 0f;
		// dist stays 0 for non-airdrop missions. It is only compared at 1231, which is also
		// guarded by mIsAirdropMission.
		if (mIsAirdropMission) {
			dist = AirdropMissionManager.distanceBetweenPoints(
					new LatLng(mSharedPref.getFloat("aidrop_origin_lat", 0f),
							   mSharedPref.getFloat("airdrop_origin_lon", 0f)),
					new LatLng(mSharedPref.getFloat("aidrop_target_lat", 0f),
							   mSharedPref.getFloat("airdrop_target_lon", 0f)));
		}

		final boolean isFreeMission = missionToStart.isFree();
		final MissionListItem missionListItem = MissionProvider.INSTANCE.getMissionListFromMission(missionToStart);
		final boolean canPlayMissionList = ZombiesRunMainActivity.getBillingManager().canPlayMissionList(missionListItem);
		
		// Validate the interval workout's activities
		Result<Void> isValidActivitySequenceResult = null;
		// The result is only assigned for interval missions. The check at 1227 is reached only
		// when mIsIntervalMission is true, so it never reads a null result.
		if(mIsIntervalMission){
			int intervalWorkoutId = runConfiguration.getWorkoutId();
			isValidActivitySequenceResult = IntervalTrainingWorkout.isValidActivitySequence(
				player.findWorkout(intervalWorkoutId).getActivities());
		}

		ArrayList<String> failedMissionsPrereq = missionToStart.hasPassedPrerequisities(player, databaseHelper);
		
		// The checks run in a fixed order and only the first failing one shows its dialog.
		// Blocking problems come first: content protection, prerequisites, an invalid interval
		// workout, airdrop without GPS, and airdrop distance. The skippable playlist and tracking
		// warnings follow, then the starting-decision prompt. With no playlist and no tracking,
		// the combined warning replaces the two separate ones. Both playlist warnings are skipped
		// whenever an external player holds audio focus, because the in-app song count means
		// nothing then. The starting decision is asked only on a fresh start (no last played scene
		// code) and only until one has been chosen.
		if (!isFreeMission && !canPlayMissionList) {
			showContentProtectionError();
		} else if (!failedMissionsPrereq.isEmpty()) {
			showPrequisiteFailureDialog(failedMissionsPrereq);
		} else if (mIsIntervalMission && !isValidActivitySequenceResult.didSucceed()) {
			
			showInvalidWorkoutDialog(isValidActivitySequenceResult.getError().getMessage());
		} else if (mIsAirdropMission && getTrackingMode() != Constants.TRACKING.GPS.ordinal()) {
			showAirdropGpsRequiredWarningDialog();
		} else if (mIsAirdropMission && (dist < 1000 || dist > 30000)) {
			// Both bounds are allowed: 1000 and 30000 pass, while 999 or 30001 fail. The unit is
			// whatever distanceBetweenPoints() returns.
			showAirdropDistanceMinMaxWarningDialog();
		} else if (noPlaylist && noTracking && !ignoreNoPlaylist && !ignoreNoTracking
				&& !ZombiesRunMainActivity.getAudioFocusHelper().allowAudioFocus()) {
			// Both no playlist AND no tracking selected, and the user has not asked for this combination to be ignored
			showPlaylistTrackingWarningDialog();
		} else if (noPlaylist && !ignoreNoPlaylist && !ZombiesRunMainActivity.getAudioFocusHelper().allowAudioFocus()) {
			// No playlist and the user has not asked for this to be ignored
			showEmptyPlaylistWarningDialog();
		} else if (noTracking && !ignoreNoTracking) {
			// No tracking and the user has not asked for this to be ignored
			showNoTrackingWarningDialog();
		} else if(lastPlayedSceneCode == null && missionToStart.hasStartingDecisions() && mCurrentStartingDecision == null) {
			// If no lastPlayedSceneCode, and this mission has starting decisions and user hasn't yet chosen a starting
			// decision then ask the user to choose a starting decision
			showStartingDecisionDialog();
		} else {
			// That's it then, we're ready to start, with the starting decision the user chose
			runConfiguration.setUserSpecifiedStartingDecision(mCurrentStartingDecision);
			startMission(runConfiguration);
		}
	}
	
	/**
	 * Launch the selected mission for the configured runtime values.
	 */
	private void startMission(RunConfiguration runConfig) {
		if (mMissionToStart != null) {

			// Ensure all the required files are present before starting the new run
			if (mMissionToStart.hasScenes() && mMissionToStart.hasAssetPack()) {

				// Resume is allowed only when a last played scene code exists. startRun() looks
				// the code up again rather than reusing this field.
				runConfig.setAllowResume((mLastPlayedSceneCode != null));

				startRun(runConfig);

			} else {
				Log.e("MissionSettingsBarFragment", "Erm, No Scenes or no Zip file for this mission. " + mMissionToStart.getCode() + "\n\t got scenes? " + mMissionToStart.hasScenes() + "\n\t got assetPack? " + mMissionToStart.hasAssetPack());
			}
		} else {
			Log.e("MissionSettingsBarFragment", "Erm, there's no mission for this start button... wtf?!");
		}
	}

	/**
	 * Start a mission based on a RunConfiguration.
	 *
	 * @param runConfig the run configuration to start
	 */
	@Override
	public void startRun(RunConfiguration runConfig) {
		ArrayList<String> missionCodesList = new ArrayList<>();
		HashMap<String, String> lastPlayedSceneCodes = new HashMap<>();

		Mission missionToStart = runConfig.getMission();
		missionCodesList.add(missionToStart.getCode());

		if (runConfig.isAllowResume()) {
			// If we're allowing resume, then get the last played scene code, and store it in this HashMap, as we need to forward it to the mission screen.
			String lastPlayedSceneCode = getLastPlayedSceneCode(missionToStart.getCode());
			lastPlayedSceneCodes.put(missionToStart.getCode(), lastPlayedSceneCode);
		}

		// Check to see if this mission has an associated radio mission (if so queue it up to run in the background)
		String radioMissionCode = MissionProvider.INSTANCE.getRadioMissionCodeForMission(missionToStart.getCode());
		// The radio mission is queued only if it resolves, has an asset pack and has scenes once
		// its script is loaded. Otherwise the main mission runs alone. The main mission code
		// always comes first in "codelist".
		if (radioMissionCode != null) {
			Mission radioMission = MissionProvider.INSTANCE.findMission(radioMissionCode);

			if (radioMission != null && radioMission.hasAssetPack()) {

				// Make sure the mission has its scenes loaded
				if (!radioMission.hasScenes()) {
					MissionProvider.INSTANCE.loadMissionScript(getActivity(), radioMissionCode);
				}

				// Check again and if the radioMission is ok, queue it up to run
				if (radioMission.hasScenes()) {
					missionCodesList.add(radioMissionCode);
					String lastPlayedRadioSceneCode = getLastPlayedSceneCode(radioMissionCode);
					lastPlayedSceneCodes.put(radioMissionCode, lastPlayedRadioSceneCode);
				}
			}
		}

		Bundle arguments = new Bundle();
		arguments.putStringArrayList("codelist", missionCodesList);
		// Each scene code is stored under its own mission code as the key. The main mission gets
		// an entry only when resume is allowed; the radio mission always gets one, and its value
		// may be null.
		for (Map.Entry<String, String> entry : lastPlayedSceneCodes.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			arguments.putString(key, value);
		}
		// These mission types make the run screen override the player's chase setting.
		if (missionToStart.getMissionType() == Mission.TYPE_AIRDROP ||
		        missionToStart.getMissionType() == Mission.TYPE_RACE ||
		        missionToStart.getMissionType() == Mission.TYPE_INTERVAL) {
			arguments.putBoolean(OVERRIDE_CHASE_SETTING, true);
		}
		// Ok, lastly let's put the decision in
		arguments.putString("starting_decision", runConfig.getUserSpecifiedStartingDecision());
		arguments.putInt("workout_id", runConfig.getWorkoutId());

		// Clear the pending mission before starting the run.
		clearMissionToStart();

		// And start the run
		super.getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.MISSION_RUN, arguments);
	}

	// This function launches a mission that has already been played before
	public void continueMissionInProgress(Mission mission) {
		// A null scene code still goes ahead, but as a fresh start. That also means the
		// starting-decision prompt can appear.
		String lastPlayedSceneCode = getLastPlayedSceneCode(mission.getCode());
		
		if(lastPlayedSceneCode != null){
			Log.d(TAG, "continueMissionInProgress() " + mission.getName()+ " - We hit resume button and we have a lastPlayedSceneCode to resume with - " + lastPlayedSceneCode);
		} else {
			Log.e(TAG, "continueMissionInProgress() " + mission.getName()
					+ " -  WARNING: We hit resume button but we have NO LAST PLAYED SCENE CODE. Abandon resuming mission. Forcing Restart Mission!");
		}

		// Ensure that no client RC is registered; as we're reading from preferences.
		mClientProvidedRunConfiguration = null;
		
		startMissionPreCheck(mission, lastPlayedSceneCode);
	}

	/**
	 * Sets the mission category flags from the identifier of the mission list ('airdrop', 'race' or 'interval').
	 * @param newMissionList Mission list of the current mission
	 */
	public void onMissionCategorySet(MissionListItem newMissionList) {
		
		mIsAirdropMission = false;
		mIsRaceMission = false;
		mIsIntervalMission = false;
		// Check if the mission list item has custom values
		if(newMissionList.getIdentifier().equals("airdrop")) {
			mIsAirdropMission = true;
		}else if(newMissionList.getIdentifier().equals("race")) {
			mIsRaceMission = true;
		}else if(newMissionList.getIdentifier().equals("interval")) {
			mIsIntervalMission = true;
		}else {
			mIsAirdropMission = false;
			mIsRaceMission = false;
			mIsIntervalMission = false;
		}
		
		updateCategorySpecificViews();
	}

	/**
	 * Call to override whether or not the mission is an airdrop mission.
	 * @param isAirdropMode whether the mission is an airdrop mission
	 */
	public void setAirdropMode(boolean isAirdropMode) {
		// This does not refresh the bar; call updateCategorySpecificViews() afterwards.
		mIsAirdropMission = isAirdropMode;
	}

	/**
	 * Update the settings bar view show/hide code in response to calls such as
	 * onMissionCategorySet() and setAirdropMode()
	 */
	public void updateCategorySpecificViews() {
		// This guard covers calls made before onCreateView(). onCreateView() calls this method
		// again once the views exist.
		if (mSettingsChaseView == null || mSettingsAirdropView == null) {
			// Views have not been created yet.
			return;
		}
		
		if (!mIsAirdropMission && !mIsRaceMission) {
			mSettingsChaseView.setVisibility(View.VISIBLE);
			mSettingsChaseView.setOnClickListener(this);
			mSettingsAirdropView.setVisibility(View.GONE);
			mSettingsAirdropView.setOnClickListener(null);
			updateChaseReadout(mSharedPref.getBoolean("zombie_chase_key", false));
		}
		// The blocks run in order and later ones override earlier ones. Airdrop replaces the chase
		// setting, and race or interval then hide both.
		if (mIsAirdropMission) {
			mSettingsChaseView.setVisibility(View.GONE);
			mSettingsChaseView.setOnClickListener(null);
			mSettingsAirdropView.setVisibility(View.VISIBLE);
			mSettingsAirdropView.setOnClickListener(this);
			mSettingsAirdropText.setText(mSharedPref.getString("airdrop_returning",
					Constants.AIRDROP_MODE.ONE_WAY.getName()));
		}
		if (mIsRaceMission || mIsIntervalMission) {
			mSettingsChaseView.setVisibility(View.GONE);
			mSettingsChaseView.setOnClickListener(null);
			mSettingsAirdropView.setVisibility(View.GONE);
			mSettingsAirdropView.setOnClickListener(null);
		}
	}
}
