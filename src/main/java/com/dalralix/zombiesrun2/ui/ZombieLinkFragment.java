/*
 * Runs the account and sync settings screen for the ZombieLink service. It loads preferences from
 * XML, wires three of them to click handling, and registers as a listener on the shared
 * ZombieLinkService, staying registered until onDestroy. onZombieLinkStateChange() is the single
 * place where the titles, summaries and enabled state of the login, register and sync entries are
 * set. It runs once from onCreate and then on each state change. Clicks open the login, register
 * or log-out dialogs, or start a sync, depending on the service's current state.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

import org.json.JSONObject;

/**
 * Preference screen for the ZombieLink account and synchronisation.
 */
public class ZombieLinkFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, ZombieLinkListener {
    private static final String TAG = "ZombieLinkFragment";
    private static final boolean debugLog = false;
	
	private static final boolean ALLOW_FORCE_RUN_RESYNC = false;	

	/**
	 * These are looked up by key in onCreate, so the XML keys must exist or the later
	 * setOnPreferenceClickListener calls fail.
	 */
	private Preference mLogInOutPreference, mRegisterPreference, mSyncPreference, mForceResync;

    /**
     * How the register entry is shown: added and enabled, removed from its category, or left in
     * place but greyed out.
     */
    private enum PREF_SCREEN_STATE {
        VISIBLE,
        HIDDEN,
        DISABLED,
    };
    
    /**
     * Created once and reused, so repeated register clicks show the same dialog instance.
     */
    private ZombieLinkRegistrationDialog mZombieLinkRegDialog;

    private ZombieLinkService mZombieLink;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mZombieLink = getZombiesRun().getZombieLinkService();
        // Removed again in onDestroy; until then state changes can arrive at any time while the
        // fragment exists.
        mZombieLink.addListener(this);

        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.zombielink_preferences);

		final ActionBar actionBar = getActivity().getActionBar();
		    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		    actionBar.setDisplayShowTitleEnabled(true);
		    actionBar.setTitle(R.string.menu_zombielink);
        
		mLogInOutPreference = findPreference("button_zombielink_log_in_out_key");
        mLogInOutPreference.setOnPreferenceClickListener(this);

        mRegisterPreference = findPreference("button_zombielink_register_key");
        mRegisterPreference.setOnPreferenceClickListener(this);

        mSyncPreference = findPreference("button_zombielink_synchronise_key");
        mSyncPreference.setOnPreferenceClickListener(this);

        // Applies the current state right away, because the service may not report a change until
        // its state moves.
        onZombieLinkStateChange(mZombieLink.getState());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_actionbar_menu, menu);
    }

    @Override
    public void onDestroy() {
        if (mZombieLink != null) {
            mZombieLink.removeListener(this);
        }

        super.onDestroy();
    }
    
    private void showLogInAlert() {
        DialogFragment newFragment = new ZombieLinkLoginDialogFragment();
        newFragment.show(getFragmentManager(), "dialog");
    }
    
    private void showRegisterAlert() {
    	if(mZombieLinkRegDialog == null) {
    		mZombieLinkRegDialog = new ZombieLinkRegistrationDialog();
    	}
        mZombieLinkRegDialog.show(getFragmentManager(), "dialog_register");
    }
    
    private void showLogOutAlert() {
        new AlertDialog.Builder(getActivity())
        .setMessage("Are you sure you want to log out? Your future runs will not be synchronised to ZombieLink until you log back in again.")
        .setPositiveButton("Log out", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {     
                    mZombieLink.logOut();
                }
            })
        .setNegativeButton("Cancel", null)
        .setCancelable(true)
        .create().show();
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean matched = false;

        if (preference == mLogInOutPreference) {
        	// Login entry acts by state: logged in asks to log out, not logged in opens the login
        	// dialog, and in any other state the click does nothing but is still consumed.
        	switch (mZombieLink.getState()) {
    			case LOGGED_IN:
    				showLogOutAlert();
    				break;    			
    			case NOT_LOGGED_IN:
    				showLogInAlert();
    				break;
                default:
                break;
    		}
        	matched = true;
        } else if (preference == mRegisterPreference) {
        	showRegisterAlert();
        	matched = true;
        } else if (preference == mSyncPreference) {
        	// Sync is only started from LOGGED_IN. The entry is also disabled in other states,
        	// because onZombieLinkStateChange enables it only there.
        	switch (mZombieLink.getState()) {
    			case LOGGED_IN:
    				mZombieLink.trySynchronise();
    				break;
                default:
                break;
    		}
        	matched = true;
        }

        // Returns true for the three wired entries and false for any other preference.
        return matched;
    }

    protected ZombiesRunMainActivity getZombiesRun() {
        return (ZombiesRunMainActivity) getActivity();
    }

	@Override
	public void onZombieLinkError(ZombieLinkService.ZombieLinkError error, String errorMsg) {
	}

	@Override
	public void onZombieLinkStateChange(
			ZombieLinkService.ZombieLinkState state) {
		
		// Everything is rebuilt from these defaults on each call, so no earlier state carries
		// over.
		String loginTitle = "", loginSummary = null;
        String registrationTitle = "", registrationSummary = "";
		String syncTitle = "", syncSummary = null;
		boolean enableSync = false;
		PREF_SCREEN_STATE registrationVisibility = PREF_SCREEN_STATE.HIDDEN;
		
		loginTitle = getString(R.string.zombielink_title_unknown_state);
		registrationTitle = getString(R.string.zombielink_title_register);
        registrationSummary = getString(R.string.zombielink_summary_register);
        registrationVisibility = PREF_SCREEN_STATE.VISIBLE;
        syncTitle = getString(R.string.status_title_sync_now);
        	
		// A stored token shows the account email as the login title; the switch below overwrites
		// it in every state except LOGGED_IN, SYNCHRONISING, SENDING, FETCHING and unlisted ones.
		if(mZombieLink.getPlayer().getToken() != null) {
			Player player = mZombieLink.getPlayer();		
			loginTitle = getString(R.string.zombielink_title_logged_as)+" "+player.getEmail();
			loginSummary = getString(R.string.zombielink_summary_log_out);
		}
	
		switch(state) {
		case NOT_INITIALISED:
			loginTitle = getString(R.string.zombielink_title_not_initialised);
			loginSummary = null;
            registrationVisibility = PREF_SCREEN_STATE.VISIBLE;
			break;
		case NOT_LOGGED_IN:
			loginTitle = getString(R.string.zombielink_title_login);
			loginSummary = null;
			syncTitle = getString(R.string.status_title_not_logged_in);
			registrationVisibility = PREF_SCREEN_STATE.VISIBLE;
			
			break;
		case LOGGING_IN:
			loginTitle = getString(R.string.zombielink_title_logging_in);
			loginSummary = null;
			registrationVisibility = PREF_SCREEN_STATE.DISABLED;
			break;
		case REGISTERING:
			loginTitle = getString(R.string.zombielink_title_registering);
			loginSummary = null;
			registrationVisibility = PREF_SCREEN_STATE.DISABLED;
			break;
		// Only state that enables the sync entry; the login title and summary keep the values set
		// from the player above.
		case LOGGED_IN:
            enableSync = true;
			registrationVisibility = PREF_SCREEN_STATE.HIDDEN;
			break;		
		// SYNCHRONISING, SENDING and FETCHING keep the login title from the token check but clear
		// the summary, so the log-out hint is shown only in LOGGED_IN.
		case SYNCHRONISING:
			loginSummary = null;
			syncTitle = getString(R.string.status_title_syncing);
			registrationVisibility = PREF_SCREEN_STATE.HIDDEN;
			break;
		case SENDING:
			syncTitle = getString(R.string.status_title_uploading_runs);
			loginSummary = null;
			registrationVisibility = PREF_SCREEN_STATE.HIDDEN;
			break;
		case FETCHING:
			syncTitle = getString(R.string.status_title_downloading_runs);
			loginSummary = null;
			registrationVisibility = PREF_SCREEN_STATE.HIDDEN;
			break;
		default:
			break;
		}
		
		mLogInOutPreference.setTitle(loginTitle);
		mLogInOutPreference.setSummary(loginSummary);
		
		mRegisterPreference.setTitle(registrationTitle);
		mRegisterPreference.setSummary(registrationSummary);
        PreferenceCategory accountPref = (PreferenceCategory) findPreference("category_account");
        // The register entry must be declared in XML as a PreferenceScreen inside
        // category_account, or this cast fails.
        setPreferenceScreenVisibility((PreferenceScreen)mRegisterPreference, accountPref, registrationVisibility);

		mSyncPreference.setTitle(syncTitle);
		mSyncPreference.setSummary(syncSummary);
        // syncSummary is never assigned after its declaration, so the sync entry never shows a
        // summary.
        mSyncPreference.setEnabled(enableSync);
	}

	@Override
	public void onZombieLinkStateConflict(Player playerInfo,
			JSONObject conflictObject) {
	}

	@Override
	public void onZombieLinkRegistrationSuccess() {
	}

    /**
     * DISABLED leaves membership alone. After HIDDEN (for example from LOGGED_IN) a following
     * LOGGING_IN keeps the entry removed, and only a later VISIBLE adds it back and re-enables it.
     */
    private void setPreferenceScreenVisibility(Preference prefScreenToSet, PreferenceCategory prefCategory, PREF_SCREEN_STATE newState) {

        switch(newState) {
            case VISIBLE:
                prefScreenToSet.setEnabled(true);
                prefCategory.addPreference(prefScreenToSet);
                break;
            case HIDDEN:
                prefCategory.removePreference(prefScreenToSet);
                break;
            case DISABLED:
                prefScreenToSet.setEnabled(false);
                break;
        }
    }
}
