package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

/** The application settings screen. */
public class SettingsFragment extends PreferenceFragment 
		implements SharedPreferences.OnSharedPreferenceChangeListener, 
		DialogInterface.OnClickListener {
	
	private static String TAG = "SettingsFragment";
	private static boolean DLOG = false;
	
	private SharedPreferences	mSharedPref;
	private AlertDialog mAudioFocusEnableDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate()");
		addPreferencesFromResource(R.xml.app_preferences);

		// setup action bar with standard navigation and a title
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.menu_settings);
		
		// set the version string
		Preference version = findPreference("version");
		// Only the first six characters of the label are shown, with "-m" appended, so the summary
		// reads "AZR <name> build <number> (xxxxxx-m)".
		final String commitLabel = "1b139d792a87b762cbd71b42b2f58d8ae1de3da7".substring(0,6);
		String tempCommit = commitLabel + "-m";
		version.setSummary("AZR " + Constants.BUILD_NAME + " build " + Constants.BUILD_NUMBER + " (" + tempCommit + ")");

		// set the ZUID string
		String id = IdentityManager.id(this.getActivity());
		Preference zuid = findPreference("zuid");
		// The id must be at least 13 characters long, or substring throws
		// StringIndexOutOfBoundsException; only that prefix is shown.
		zuid.setSummary(id.substring(0,13));

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	}
	
	/**
	 * Registering here and unregistering in onPause means changes made while this screen is hidden
	 * never raise the warning dialog; keep the two calls paired.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
	    // Listen for preference changes while visible
	    getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override 
	public void onPause() {
	    // Stop listening for preference changes
	    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
	    
	    super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if (DLOG) Log.i(TAG, "onDestroy()");

		// apply the stored audio focus setting
		boolean enableAudioFocus = mSharedPref.getBoolean("pref_enable_audio_focus", false);
		// The audio focus choice takes effect only when this screen is destroyed, not at each
		// toggle.
		ZombiesRunMainActivity.getAudioFocusHelper().setAllowAudioFocus(enableAudioFocus);

		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Warns the user when the audio focus setting gets enabled.
		
		if (key.equals("pref_enable_audio_focus")) {
			boolean enableAudioFocus = mSharedPref.getBoolean("pref_enable_audio_focus", false);
			Log.w(TAG, "audio focus setting changed!! " + enableAudioFocus);
			
			// Only switching the setting on asks for confirmation; switching it off is accepted
			// without a dialog.
			if (enableAudioFocus) {
				// present the dialog that it is enabling audio focus
				showAudioFocusEnableWarningDialog();
			}
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// used to handle the dialog buttons when asking about the external audio focus
		// setting
		
		if (dialog == mAudioFocusEnableDialog) {
			SharedPreferences.Editor sharedPrefEditor = mSharedPref.edit();
			// Any button other than the positive one leaves the setting off.
			boolean enableAudioFocus = false;
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				enableAudioFocus = true;
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				enableAudioFocus = false;
				break;
			}
			sharedPrefEditor.putBoolean("pref_enable_audio_focus", enableAudioFocus);
			sharedPrefEditor.commit();
			
			// set the state of the checkbox
			CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference("pref_enable_audio_focus");
			// Keeps the checkbox matching the stored value, so Cancel unticks the box the user
			// just ticked.
			checkboxPreference.setChecked(enableAudioFocus);
		}
		
		// dismiss the dialog when done
		dialog.dismiss();
	}
	
	private void showAudioFocusEnableWarningDialog() {
		// shows a warning about enabling the external player setting
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(getText(R.string.setting_title_external_player));
		builder.setMessage(getText(R.string.alert_message_external_player_enable_warning));
		builder.setPositiveButton(getText(R.string.label_ok), this);
		builder.setNegativeButton(getText(R.string.label_cancel), this);
		// Back cannot dismiss it, so the user must pick OK or Cancel and a choice is always
		// stored.
		builder.setCancelable(false);

		mAudioFocusEnableDialog = builder.create();
		mAudioFocusEnableDialog.show();
	}
}
