/*
 * Runs a mission screen. onCreate reads the fragment arguments and shared preferences into fields
 * and binds to MissionRunService; when the connection arrives, onServiceConnected registers a
 * phone-state receiver and passes those fields to the service's start call. Updates come back two
 * ways: messages on a Handler created on the connecting thread change the time, distance, steps,
 * log and buttons, and EventListener callbacks queue log rows that the next UPDATE_LOG message
 * moves into the shown list. Button presses and the stop dialog move the service between its
 * states, and refreshButtons maps each state to button labels and visibility. A SHUTDOWN_SERVICE
 * message unbinds and, if the user asked to leave while stopping, returns to the overview screen.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.Constants.DISTANCE_UNITS;
import com.dalralix.zombiesrun2.Constants.DIST_ESTIMATION;
import com.dalralix.zombiesrun2.Constants.MISSION_LENGTH;
import com.dalralix.zombiesrun2.Constants.TRACKING;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.EventLogAdapter;
import com.dalralix.zombiesrun2.data.missionrun.ArtefactCollectedRow;
import com.dalralix.zombiesrun2.data.missionrun.ChaseRow;
import com.dalralix.zombiesrun2.data.missionrun.ItemsCollectedRow;
import com.dalralix.zombiesrun2.data.missionrun.LogRow;
import com.dalralix.zombiesrun2.data.missionrun.NewTrackRow;
import com.dalralix.zombiesrun2.data.missionrun.PauseRow;
import com.dalralix.zombiesrun2.data.missionrun.SceneStartedRow;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.game.EventListener;
import com.dalralix.zombiesrun2.game.MissionRunService;
import com.dalralix.zombiesrun2.utils.maps.MapHelper;
import com.dalralix.zombiesrun2.utils.music.PlaylistHelper;
import com.dalralix.zombiesrun2.utils.number.UnitConverter;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.utils.system.PhoneCallHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This fragment is the screen that is used to display the mission run. It creates and binds then
 * calls methods on the MissionRunService, which is the object that actually does the work.
 */
public class MissionRunFragment extends ZombiesRunContentFragment implements ServiceConnection, Handler.Callback,
        EventListener, View.OnClickListener, DialogInterface.OnClickListener {

	@SuppressWarnings("unused")
	private final static boolean DLOG = false;
   @SuppressWarnings("unused")
   private final static boolean DLOG_PLAYLIST_ID = false;
   @SuppressWarnings("unused")
   private final static boolean DLOG_SAVE_PREFS = false;
   @SuppressWarnings("unused")
   private final static boolean DLOG_BOUNCE_MESSAGE = false;
   @SuppressWarnings("unused")
   private final static boolean DLOG_SHARE_BUTTON = false;
    @SuppressWarnings("unused")
    private final static boolean debugLogRowEvents = false;
	/**
	 * Log tag shared by every Log call in this fragment.
	 */
	private final static String TAG = "MissionRunFragment";

	/** If enabled, shows the "Next Clip" button - not intended for use
	 * in production apps, but sometimes useful for debugging. */
    private static boolean sDebugEnableNextClipButton;

    /**
     * The debug flag is copied into a static field on each construction, so all instances share
     * one value; onCreateView, refreshButtons and onClick read it.
     */
    public MissionRunFragment() {
		super();
        sDebugEnableNextClipButton = DebugConstants.DEBUG_SKIP_SCENE_BUTTON;
    }

    /*
     * Fragment stuff
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share item stays hidden until stopMission calls setShareButtonVisibility(true).
        mShowShareButton = false;

        mInMapView = false; // always start with details showing
        super.setHasOptionsMenu(true); // show options in the menu bar

        // The host activity must be a ZombiesRunMainActivity or this cast throws; disableNavMenu
        // here is paired with enableNavMenu in onDestroy.
        ZombiesRunMainActivity activity = (ZombiesRunMainActivity) getActivity();
        activity.disableNavMenu();

        Bundle b = getArguments(); // Gets the arguments sent to us by ZombiesRunMainActivity

        // This must run before the preference reads below, because mOverrideChaseSetting and
        // mFirstMissionCode come from the arguments and are used for the chase setting and the
        // title.
        loadMissionArguments(b);

        // read preferences so we know how to set up this fragment
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // When this preference is true, the saved playlist is ignored and mPlaylistId stays
        // NO_PLAYLIST, which means no music.
        boolean enableAudioFocus = sharedPref.getBoolean("pref_enable_audio_focus", false);

        // After this block mPlaylistId is either NO_PLAYLIST or an id that isPlaylistPresent has
        // just confirmed.
        this.mPlaylistId = PlaylistHelper.NO_PLAYLIST; // default to no music
        if (!enableAudioFocus) { // without audio focus mode
            // then get the saved playlist
            this.mPlaylistId = sharedPref.getInt("playlist_id_key", PlaylistHelper.NO_PLAYLIST); // default to no music
            // check whether or not this playlist still exists, it may have been deleted since
            // it was saved in preferences
            if (this.mPlaylistId != PlaylistHelper.NO_PLAYLIST
                    && !PlaylistHelper.isPlaylistPresent(this.getActivity().getApplicationContext(), this.mPlaylistId)) {
                // The playlist is missing, revert to no music
                Log.w(TAG, "Playlist no longer exists, defaulting to no music");
                this.mPlaylistId = PlaylistHelper.NO_PLAYLIST; // no music due to missing playlist
            }
        }
        this.mShuffleMusic = sharedPref.getBoolean("music_shuffle_key", false);

        // Should zombie chases be be overriden by a mission force start?
        // if we are invoking a chase do not allow for zombie chases as well
        if (this.mOverrideChaseSetting) {
            this.mZombieChases = false;
        } else {
            this.mZombieChases = sharedPref.getBoolean("zombie_chase_key", false);
        }
        // fetch tracking mode; it defines how the user's progress is tracked
        int trackModeInt = sharedPref.getInt("tracking_mode_key", Constants.TRACKING.NONE.ordinal());
        // The stored int is used directly as an index into the enum, so it must be a valid
        // ordinal, and reordering TRACKING would change what stored values mean; an unset
        // preference gives NONE.
        this.mTrackingMode = Constants.TRACKING.values()[trackModeInt];
        String distanceUnits_string = sharedPref.getString("distanceUnits", "kilometres");
        int prefDistUnits_int = Constants.getDistanceUnitOrdinal(distanceUnits_string);
        // The string preference, "kilometres" when unset, is turned into an ordinal and then
        // indexed into DISTANCE_UNITS the same way as the tracking mode.
        this.mDistanceUnits = Constants.DISTANCE_UNITS.values()[prefDistUnits_int];
        this.mItemAnnouncementsEnabled = sharedPref.getBoolean("pref_item_pickup_speech", true);
        this.mDistanceNotificationsEnabled = sharedPref.getBoolean("pref_distance_notification_speech", true);
        String mNissionLengthString = sharedPref.getString("missionLength", "normal");
        // Only the exact string "normal" gives NORMAL; any other stored value, including an
        // unknown one, gives LONG.
        if(mNissionLengthString.equals("normal")) {
            this.mMissionLength = MISSION_LENGTH.NORMAL;
        } else {
            this.mMissionLength = MISSION_LENGTH.LONG;
        }

        //request the distance estimation method from preferences
        int distanceEstimate_int = sharedPref.getInt("distance_estimate_key", DIST_ESTIMATION.CONSTANT_SPEED.ordinal());
        // Unset falls back to the CONSTANT_SPEED ordinal, which getDistEstEnum turns back into the
        // enum.
        this.mDistanceEstimationMode = Constants.getDistEstEnum(distanceEstimate_int);

        // Stride is stored in centimetres with a default of 150 and is kept in metres for the
        // service.
        int strideLenCM = sharedPref.getInt("stride_length_cm_key", 150);

        this.mStrideLengthMetres = UnitConverter.INSTANCE.centimetreToMetre(strideLenCM);

        // Pace is stored in seconds per kilometre; the default 360 is a 6:00 per km pace.
        int paceSecPerKM = sharedPref.getInt("pace_sec_per_km_key", 360);

        this.mPaceConstantSecPerKM = paceSecPerKM;

        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // The placeholder stays when there is no first mission code or findMission returns
            // null for it.
            String title = "[No mission name]";
            if (mFirstMissionCode != null) {
                Mission mission = MissionProvider.INSTANCE.findMission(mFirstMissionCode);
                if (mission != null) {
                    title = mission.getName();
                }
            }
            actionBar.setTitle(title);
        }

        // Bind to the service
        Log.i(TAG, "Create and bind to Service!");
        Intent intent = new Intent(activity, MissionRunService.class);
        // Binding is asynchronous: the mission only starts later in onServiceConnected, and the
        // boolean result is only logged here.
        boolean success = activity.bindService(intent, this, Context.BIND_AUTO_CREATE);
        Log.i(TAG, "success " + success);

        // The map object is created now but only initiated the first time the user switches to the
        // map view.
        mMissionMap = new MissionMap(getActivity(), R.id.mission_run_map);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // These references are kept so onPrepareOptionsMenu can toggle them after each
        // invalidateOptionsMenu.
        inflater.inflate(R.menu.mission_run_menu, menu);
        mShareMenuItem = menu.findItem(R.id.action_share);
        mMapMenuItem = menu.findItem(R.id.action_switch_view_map);
        mDetailsMenuItem = menu.findItem(R.id.action_switch_view_details);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // hide/show share button based on mShowShareButton
        mShareMenuItem.setVisible(mShowShareButton);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getZombiesRun());
        // The mode is read again from preferences; the -1 default matches no ordinal, so when it
        // is unset the map items keep the visibility the menu resource gives them.
        int trackMode = sharedPref.getInt("tracking_mode_key", -1);

        // In GPS mode exactly one of the two view-switch items shows, the one leading to the view
        // not currently shown; other modes leave them untouched.
        if (trackMode == Constants.TRACKING.GPS.ordinal()) {
            // only show map menu items if track mode == GPS
            mMapMenuItem.setVisible(!mInMapView);
            mDetailsMenuItem.setVisible(mInMapView);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_switch_view_map:
                sendAppTrackerUpdate("MissionRunFragment map option selected");
                mDetailsLayout.setVisibility(View.GONE);
                mMapLayout.setVisibility(View.VISIBLE);
                // The map is initiated lazily and at most once; if readyToGo or initiateMap fails,
                // mMapInitiated stays false and the next switch to the map tries again.
                if ((!mMapInitiated) && MapHelper.readyToGo(this)) {
                    mMapInitiated = mMissionMap.initiateMap();
                }
                mInMapView = true;
                getActivity().invalidateOptionsMenu();

                // update map
                if (mMapInitiated) {
                    // Refresh and camera moves only happen on a map that initiated.
                    mMissionMap.refreshMap(true);
                    // set map to display a recent number of points
                    mMissionMap.autoPositionCamera(true);   // with a zoom/animate
                }
                break;
            case R.id.action_switch_view_details:
                goToDetailsView();
                break;
            case R.id.action_share:
                // This item is only visible after stopMission, by which time the service reference
                // has been set by onServiceConnected.
                RunRecord runRecord = mMissionRunService.getRunRecord();
                Mission mission = MissionProvider.INSTANCE.findMission(mFirstMissionCode);

                ZombiesRunMainActivity.getSocialShareHelper().shareRunActivity(mission, runRecord, SocialShareHelper.SOCIAL_NETWORK.TWITTER);
                break;
            default:
                // just let the system handle other menu items
                return super.onOptionsItemSelected(menuItem);
        }
        // Returning true tells the system the selection was consumed; only the default branch
        // defers to the superclass.
        return true;
    }

    /**
     * Shared by the details menu item and the back button while the map is showing.
     */
    private void goToDetailsView() {
        mDetailsLayout.setVisibility(View.VISIBLE);
        mMapLayout.setVisibility(View.GONE);
        mInMapView = false;
        getActivity().invalidateOptionsMenu();
    }

    private void setShareButtonVisibility(boolean visibility) {
        mShowShareButton = visibility;
        getActivity().invalidateOptionsMenu();
    }


    private void loadMissionArguments(Bundle b) {
        // The arguments must hold a non-empty "codelist", since get(0) is called without a check;
        // each code is also a key whose string value is the last scene played in that mission, or
        // null when absent.
        ArrayList<String> missionList = b.getStringArrayList("codelist");
        Log.d(TAG, (missionList == null) ? "missionCodesList is null" : "missionCodesList not null, size= " + missionList.size());
        mFirstMissionCode = missionList.get(0);

        // LinkedHashMap keeps the codes in list order, so the first entry matches
        // mFirstMissionCode; a code listed twice collapses into one entry.
        mMissionPlaylist = new LinkedHashMap<>();
        for (String mMissionCode : missionList) {
            String lastPlayedSceneCode = b.getString(mMissionCode);
            mMissionPlaylist.put(mMissionCode, lastPlayedSceneCode);
        }
        // Missing keys give false for the chase override, null for the starting decision and 0 for
        // the workout id.
        mOverrideChaseSetting = b.getBoolean("overrideChaseSetting");
        mCurrentStartingDecision = b.getString("starting_decision", null);
        mWorkoutId = b.getInt("workout_id", 0);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Now inflate this class's layout
        View rootView = inflater.inflate(R.layout.fragment_mission_run, null);

        // attach debug stats
        View debugView = rootView.findViewById(R.id.debug_view);
        // The debug stats panel is shown or hidden only once per view creation, from a
        // compile-time flag.
        if (DebugConstants.DBG_MISS_RUN_FRAG_SHOW_DBG_STATS) {
            debugView.setVisibility(View.VISIBLE);
        } else {
            debugView.setVisibility(View.GONE);
        }

        mEventLogList = (ListView) rootView.findViewById(R.id.event_log_list);

        mMapLayout = rootView.findViewById(R.id.mission_run_map_layout);
        mDetailsLayout = rootView.findViewById(R.id.mission_run_layout);

        // Find stats section
        mDistanceLabel = (TextView) rootView.findViewById(R.id.distance_label);
        mPaceLabel = (TextView) rootView.findViewById(R.id.pace_label);

        // Finished status
        mMissionEndStatus = (TextView) rootView.findViewById(R.id.mission_end_status);
        // The end status and end panel stay hidden until stopMission fills them in.
        mMissionEndStatus.setVisibility(View.GONE);
        mMissionEndView = rootView.findViewById(R.id.mission_end);
        mMissionEndView.setVisibility(View.GONE);
        // stats values
        mDistanceReadout = (TextView) rootView.findViewById(R.id.distance_readout);
        mTimeReadout = (TextView) rootView.findViewById(R.id.time_readout);
        mPaceReadout = (TextView) rootView.findViewById(R.id.pace_readout);

        // configure layout for the appropriate tracking mode
        switch (this.mTrackingMode) {
            // NONE always uses kilometre labels, whatever the distance unit preference says.
            case NONE:
                mDistanceLabel.setText(R.string.distance_label_km);
                mPaceLabel.setText(R.string.pace_label_km);
                break;
            case BOUNCE:
                // In BOUNCE mode the distance and pace readouts show a step count and steps per
                // minute, matching what handleUpdateBounceMessage writes into them.
                mDistanceLabel.setText(R.string.steps_label);
                mPaceLabel.setText(R.string.steps_min_label);
                if (DebugConstants.DBG_MISS_RUN_FRAG_SHOW_DBG_STATS) {
                    // This view is only looked up in BOUNCE mode with debug stats on; otherwise it
                    // stays null, which handleUpdateBounceMessage checks before use.
                    mDebugSpeedView = (TextView) rootView.findViewById(R.id.debug_speed_textview);
                }
                break;
            case GPS:
                // GPS and CONSTANT both pick mile or kilometre labels from mDistanceUnits, the
                // same field that handleUpdateDistanceMessage uses to convert values.
                if (mDistanceUnits == DISTANCE_UNITS.MILES) {
                    mDistanceLabel.setText(R.string.distance_label_mi);
                    mPaceLabel.setText(R.string.pace_label_miles);
                } else {
                    mDistanceLabel.setText(R.string.distance_label_km);
                    mPaceLabel.setText(R.string.pace_label_km);
                }
                break;
            case CONSTANT:
                if (mDistanceUnits == DISTANCE_UNITS.MILES) {
                    mDistanceLabel.setText(R.string.distance_label_mi);
                    mPaceLabel.setText(R.string.pace_label_miles);
                } else {
                    mDistanceLabel.setText(R.string.distance_label_km);
                    mPaceLabel.setText(R.string.pace_label_km);
                }
                break;
            default:
                Log.e(TAG, ".onCreate(): this.trackingMode is " + mTrackingMode.toString() + "... NOT POSSIBLE!");
                mDistanceLabel.setText("*!*");
                mPaceLabel.setText("*!*");
                break;
        }

        // Find buttons
        mPauseResumeButton = (Button) rootView.findViewById(R.id.pause_resume_button);
        mPauseResumeButton.setOnClickListener(this);

        mStopReturnButton = (Button) rootView.findViewById(R.id.stop_return_button);
        mStopReturnButton.setOnClickListener(this);

        mDebugNextClipButton = (Button) rootView.findViewById(R.id.next_clip_button);
        // The listener is only attached when the debug flag is on, and onClick checks the flag
        // again before calling debugNextClip.
        if (sDebugEnableNextClipButton) {
            mDebugNextClipButton.setOnClickListener(this);
            mDebugNextClipButton.setVisibility(View.VISIBLE);
        } else {
            // disabled
            mDebugNextClipButton.setOnClickListener(null);
            mDebugNextClipButton.setVisibility(View.GONE);
        }

        // The adapter is built over mRows, which handleUpdateLogMessage appends to before calling
        // notifyDataSetChanged on this adapter.
        mAdapter = new EventLogAdapter(getActivity(), mRows);
        mEventLogList.setAdapter(mAdapter);


        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

        // The tracker gets a different screen label depending on whether zombie chases were turned
        // on in onCreate.
        if (mZombieChases) {
            sendAppTrackerUpdate("MissionRunFragment with ZombieChases");
        } else {
            sendAppTrackerUpdate("MissionRunFragment");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    /**
     * Clears view references and listeners before the superclass tears the view down; the map gets
     * its own onDestroyView call.
     */
    @Override
    public void onDestroyView(){
        // Destroy all data binding to prevent memory leaks
        mDistanceLabel = null;
        mPaceLabel = null;
        mDistanceReadout = null;
        mTimeReadout = null;
        mPaceReadout = null;

        mPauseResumeButton.setOnClickListener(null);
        mPauseResumeButton = null;
        mStopReturnButton.setOnClickListener(null);
        mStopReturnButton = null;

        mEventLogList.setAdapter(null);
        mEventLogList = null;

        mAdapter = null;

        mMissionMap.onDestroyView();

        // This one needs to go last as it closes all of the resources for the view
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        // The receiver is only unregistered if the flag says it is still registered, because
        // unregisterReceiver throws for a receiver that is not registered; shutdownService may
        // already have done it.
        if ((mPhoneCallHandler != null) && mPhoneCallHandler.isRegisteredToActivity()) {
            getActivity().unregisterReceiver(mPhoneCallHandler);
            mPhoneCallHandler.setRegisteredToActivity(false);
        }
        mPhoneCallHandler = null;

        if (mMissionRunService != null) {
            // purge is called on the service before the reference is dropped, whether or not it is
            // still bound.
            mMissionRunService.purge();
        }
        mMissionRunService = null;

        // only enable nav menu when we leave this fragment
        ZombiesRunMainActivity activity = (ZombiesRunMainActivity) getActivity();
        // Re-enables the navigation menu that onCreate disabled.
        activity.enableNavMenu();

        super.onDestroy();
    }

    private void refreshButtons() {
        // IDLE and RUNNING show Pause and Stop; PAUSED shows Resume and Stop; STOPPING hides Pause
        // and shows Return only after UPDATE_DONE_BUTTON; STOP shows Return at once. The next-clip
        // button is only ever shown in the first three and only with the debug flag.
        switch(mMissionRunService.getState()) {
            case IDLE:
                mPauseResumeButton.setText(getString(R.string.pause_label));
                mPauseResumeButton.setVisibility(View.VISIBLE);
                mStopReturnButton.setText(getString(R.string.stop_mission_label));
                mStopReturnButton.setVisibility(View.VISIBLE);
                if (sDebugEnableNextClipButton) {
                    mDebugNextClipButton.setVisibility(View.VISIBLE);
                }
                break;
            case STOPPING:
                mPauseResumeButton.setText(getString(R.string.pause_label));
                mPauseResumeButton.setVisibility(View.GONE);

                mStopReturnButton.setText(getString(R.string.return_to_base));

                // only show the return button once the service has asked for it
                if (mShowDoneButton) {
                    mStopReturnButton.setVisibility(View.VISIBLE);
                } else {
                    mStopReturnButton.setVisibility(View.GONE);
                }

                mDebugNextClipButton.setVisibility(View.GONE);
                break;
            case STOP:
                mPauseResumeButton.setText(getString(R.string.pause_label));
                mPauseResumeButton.setVisibility(View.GONE);
                mStopReturnButton.setText(getString(R.string.return_to_base));
                mStopReturnButton.setVisibility(View.VISIBLE);
                mDebugNextClipButton.setVisibility(View.GONE);
                break;

            case RUNNING:
                mPauseResumeButton.setText(getString(R.string.pause_label));
                mPauseResumeButton.setVisibility(View.VISIBLE);
                mStopReturnButton.setText(getString(R.string.stop_mission_label));
                mStopReturnButton.setVisibility(View.VISIBLE);
                if (sDebugEnableNextClipButton) {
                    mDebugNextClipButton.setVisibility(View.VISIBLE);
                }
                break;

            case PAUSED:
                mPauseResumeButton.setText(getString(R.string.resume_label));
                mPauseResumeButton.setVisibility(View.VISIBLE);
                mStopReturnButton.setText(getString(R.string.stop_mission_label));
                mStopReturnButton.setVisibility(View.VISIBLE);
                if (sDebugEnableNextClipButton) {
                    mDebugNextClipButton.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    private void updateTimeReadout(long milliseconds) {
        int seconds, minutes;
        // Example: 125,000 ms gives 125 s, 2 minutes and 5 seconds, shown as "2:05"; minutes are
        // not split into hours, so 3,725,000 ms shows "62:05".
        int totSecs = (int) (milliseconds / 1000L);

        minutes = totSecs / 60;
        seconds = totSecs % 60;

        mTimeReadout.setText(String.format("%d:%02d", minutes, seconds));
    }

    private void handleUpdateTimeMessage(Message msg) {
        // The time arrives in the message bundle under "milliseconds".
        long milliseconds = msg.getData().getLong("milliseconds");

        updateTimeReadout(milliseconds);
    }

    private void handleUpdateDistanceMessage(Message msg) {
        // DecimalFormat output
        DecimalFormat df = new DecimalFormat("0.00");

        Bundle bundle = msg.getData();
        float mDistance = bundle.getFloat("distance");

        // The value is scaled by 0.62137 for miles and left as is otherwise; for example 5.0
        // becomes 3.106852 and shows "3.11".
        if (mDistanceUnits == DISTANCE_UNITS.MILES) {   // convert km to miles.
            mDistance = mDistance * 0.62137f;
        }

        mDistanceReadout.setText(df.format(mDistance));

        // Stored after conversion, so refreshMap below receives the value in the display unit.
        mCurrentDistance = mDistance;

        // mSecondsPerDistance is actually a sec/unit value, rather than pace or speed.
        float mSecondsPerDistance = bundle.getFloat("pace");
        if (mDistanceUnits == DISTANCE_UNITS.MILES) {   // convert from sec/km to sec/mile
            // Seconds per unit are divided by the same factor: 360 s per km becomes about 579.37 s
            // per mile, giving 9 minutes and 39 seconds, shown "9:39".
            mSecondsPerDistance = mSecondsPerDistance / 0.62137f;
        }

        // calculate the number of minutes per unit travelled
        int paceMinutes = (int) (mSecondsPerDistance / 60f);
        // calculate the partial number of seconds per unit travelled
        int paceSeconds = (int) (mSecondsPerDistance % 60f);

        // Any pace of 1000 minutes or more, that is 60,000 s per unit or more, shows the infinity
        // sign instead of a number.
        if (paceMinutes > 999) {
            mPaceReadout.setText("\u221E");
        } else {
            mPaceReadout.setText(String.format("%d:%02d", paceMinutes, paceSeconds));
        }

        // add GPS Point to map and refresh map as needed
        if (bundle.containsKey("lat") && bundle.containsKey("lng")) {
            final LatLng trackPoint = new LatLng(bundle.getFloat("lat"), bundle.getFloat("lng"));
            // update the google map if it is in use
            mMissionMap.addPoint(trackPoint);
            mMissionMap.refreshMap(mCurrentDistance);
        }
    }

    private void handleUpdateBounceMessage(Message msg) {
        // Get bundle data
        Bundle bundle = msg.getData();
        // mSteps is the total steps taken, which is truncated to an int
        final float mSteps = bundle.getFloat("steps");
        // The count is truncated, so 123.9 steps shows as 123 and that truncated value is also
        // used for the rate.
        final int cSteps = (int) mSteps;

        mDistanceReadout.setText(Integer.toString(cSteps));

        // mElapsedTime_mins is how long the mission has been running, in minutes
        float mElapsedTime_mins = bundle.getLong("milliseconds") / 1000 / 60f;

        // DecimalFormat output
        if (mElapsedTime_mins > 0) {
            DecimalFormat df = new DecimalFormat("0.0");

            float steps_per_min = cSteps / mElapsedTime_mins;
            mPaceReadout.setText(df.format(steps_per_min));
        } else {
            mPaceReadout.setText(R.string.pace_readout);
        }


        if (DebugConstants.DBG_MISS_RUN_FRAG_SHOW_DBG_STATS) {
            float estimated_average_speed = bundle.getFloat("est_avg_speed");
            if (mDebugSpeedView != null) {
                mDebugSpeedView.setText("Est Avg Speed: " + String.valueOf(estimated_average_speed) + " m/s");
            }
        }
    }

    /**
     * Rows already shown get onUpdate first, then the rows queued by onEvent are appended; new
     * rows therefore get their first onUpdate on the following log message.
     */
    private void handleUpdateLogMessage(Message msg) {
        for (LogRow row : mRows) {  // iterate over the list of rows already shown
            row.onUpdate();
        }

        for (LogRow row : mRowQueue) {
            mRows.add(row);
        }

        // One notify covers both the updated and the appended rows.
        mAdapter.notifyDataSetChanged();

        // Clearing after copying means each queued row is added to mRows exactly once.
        mRowQueue.clear();
    }

    private void handleUpdatePauseButtonMessage(Message msg) {
        refreshButtons();
    }

    private void handlePlaylistErrorMessage() {
        showPlaylistErrorDialog();
    }

    /**
     * Does nothing while unbound, and calling it when already paused changes nothing, so repeated
     * presses are harmless.
     */
    private void pauseMission() {
        if (!mMissionRunService.isBound()) {
            return;
        }
        if (!mMissionRunService.isPaused()) {
            Log.d(TAG, "We pause the MissionRunService here.");
            mMissionRunService.pause();
            refreshButtons();
        }
    }

    /**
     * Mirror of pauseMission: returns while unbound and only resumes a paused service.
     */
    private void resumeMission() {
        if (!mMissionRunService.isBound()) {
            return;
        }
        if (mMissionRunService.isPaused()) {
            Log.d(TAG, "We resume the MissionRunService here.");
            mMissionRunService.resume();
            refreshButtons();
        }
    }

    private void showStopRunningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alert_message_stop_mission_title));
        String str = getString(R.string.alert_message_stop_mission_body);
        // add the extra warning when the mission has not been completed yet
        boolean b = mMissionRunService.isMissionCompleted();
        // An unfinished mission adds an extra warning, joined to the body with a single space.
        if (b == false) {
            str += ' ' + getString(R.string.alert_message_stop_mission_body_extra);
        }

        builder.setMessage(str);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // Both buttons report to this fragment, and onClick(DialogInterface, int) tells the
        // dialogs apart by comparing with mStopMissionDialog; cancelling with back or outside
        // touch leaves the mission running.
        builder.setPositiveButton(getString(R.string.alert_message_stop_mission_positive_button_label), this);
        builder.setNegativeButton(getString(R.string.alert_message_stop_mission_negative_button_label), this);
        builder.setCancelable(true);

        mStopMissionDialog = builder.create();
        mStopMissionDialog.show();
    }

    private void showPlaylistErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.alert_message_playlist_error_title));
        String str = getString(R.string.alert_message_playlist_error_body);

        builder.setMessage(str);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        // The only button dismisses the dialog; the playlist error does not change the service
        // state here.
        builder.setPositiveButton(getString(R.string.label_ok), this);
        builder.setCancelable(true);

        mPlaylistErrorDialog = builder.create();
        mPlaylistErrorDialog.show();
    }

    private void stopMission() {
        if (mMissionRunService != null) {
            // Was the mission completed or stopped before completion
            if (mMissionRunService.isMissionCompleted()) {
                Log.d(TAG, "Mission Completed!");
                mMissionEndStatus.setText(R.string.mission_complete);
            } else {
                Log.d(TAG, "Mission Stopped!");
                mMissionEndStatus.setText(R.string.mission_stopped);
            }
            mMissionEndStatus.setVisibility(View.VISIBLE);
            mMissionEndView.setVisibility(View.VISIBLE);

            mMissionRunService.stop();  // performs the actual stop of the MissionRunService

            // The share menu item becomes available only from this point.
            setShareButtonVisibility(true);
        }
    }

    private void shutdownService() {
        // Unbinding and clearing the receiver happen only once; marking the service unbound makes
        // later pause and resume calls return early.
        if (mMissionRunService.isBound()) {
            ZombiesRunMainActivity activity = (ZombiesRunMainActivity) getActivity();
            activity.unbindService(this);

            mMissionRunService.setBound(false);
            // Clearing the flag stops onDestroy from unregistering the receiver a second time.
            if (mPhoneCallHandler.isRegisteredToActivity()) {
                getActivity().unregisterReceiver(mPhoneCallHandler);
                mPhoneCallHandler.setRegisteredToActivity(false);
            }
        }
    }

    private void startMission() {
        // Both flags are reset per start: the Return button waits for UPDATE_DONE_BUTTON, and
        // leaving the screen waits for a stop/return press during STOPPING.
        mShowDoneButton = false;
        mChangeScreenAtStop = false;

        // the service reports back to this fragment through the Handler and the EventListener
        mMissionRunService.start(
                new Handler(this), this, mMissionPlaylist, mPlaylistId,
                mShuffleMusic, mZombieChases, mTrackingMode,
                mMissionLength, mItemAnnouncementsEnabled,
                mDistanceNotificationsEnabled, mDistanceEstimationMode,
                mStrideLengthMetres, mPaceConstantSecPerKM, getZombiesRun().getActivityReport().getPreviousStartingDecisions(),
                mCurrentStartingDecision, mWorkoutId, (ZombiesRunMainActivity) getActivity() );

    }

    private void returnToBase() {
        ZombiesRunMainActivity activity = (ZombiesRunMainActivity) getActivity();
        // Switching the activity's screen leaves this fragment, which later triggers onDestroy and
        // its cleanup.
        activity.setCurrentScreen(ZombiesRunMainActivity.screenID.OVERVIEW);
    }

    public void onBackButtonPressed() {
        // Back first leaves the map view; only from the details view does it act like the
        // stop/return button.
        if (mInMapView) {
            // If back pressed in map view, return to details view
            goToDetailsView();
        } else {
            stopReturnMission();
        }
    }

    private void stopReturnMission() {
        // RUNNING and PAUSED ask for confirmation; STOP leaves at once; STOPPING asks the service
        // for a full stop and leaves only when SHUTDOWN_SERVICE arrives; IDLE or a null state is
        // only logged.
        if ((mMissionRunService.getState() == MissionRunService.ServiceState.RUNNING) ||
                (mMissionRunService.getState() == MissionRunService.ServiceState.PAUSED) ) {
            showStopRunningDialog();
        }
        else if (mMissionRunService.getState() == MissionRunService.ServiceState.STOP) {
            returnToBase(); // we've already stopped, we just need to return
        }
        else if (mMissionRunService.getState() == MissionRunService.ServiceState.STOPPING) {
            mChangeScreenAtStop = true;
            mMissionRunService.fullStop();
        }
        else {
            String str = "We're pressing stop/return when engine is in state ";
            if (mMissionRunService.getState() == null) {
                str += "null";
            } else {
                str += mMissionRunService.getState().toString();
            }
            Log.i(TAG, str);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pause_resume_button:
                // The button toggles based on the service's current paused state, not on its
                // label.
                if(mMissionRunService.isPaused()) {
                    resumeMission();
                } else {
                    pauseMission();
                }
                break;

            case R.id.next_clip_button:
                if (sDebugEnableNextClipButton) {
                    mMissionRunService.debugNextClip();
                }
                break;

            case R.id.stop_return_button:
                stopReturnMission();
                break;

            default:
                // Do nothing.
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the stop dialog's positive button stops the mission; refreshButtons afterwards
        // picks up the state stop() leaves behind.
        if (dialog == mStopMissionDialog) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // User wants to stop mission!
                    stopMission();
                    refreshButtons();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // User does not want to stop mission. Just dismiss dialog and continue the mission.
                    dialog.dismiss();
                    break;
            }
        } else if (dialog == mPlaylistErrorDialog) {
            dialog.dismiss();
        }
    }

    /*
     * ServiceConnection methods
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Get access to Service
        MissionRunService.MissionRunServiceBinder binder = (MissionRunService.MissionRunServiceBinder) service;
        // The cast requires the binder returned by MissionRunService, which holds when the service
        // runs in this process.
        mMissionRunService = binder.getService();
        mMissionRunService.setBound(true);

        // Register for phone call changes
        mPhoneCallHandler = new PhoneCallHandler();
        // The service is registered as the listener for phone-state broadcasts received by this
        // handler.
        mPhoneCallHandler.registerListener(mMissionRunService);
        getActivity().registerReceiver(mPhoneCallHandler,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The flag is what shutdownService and onDestroy check before unregistering.
        mPhoneCallHandler.setRegisteredToActivity(true);

        // The mission starts as soon as the connection arrives, using the settings read in
        // onCreate, and the buttons are then drawn for the resulting state.
        startMission();

        // Now we can update our UI
        refreshButtons();
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
        // Only the wake lock is released; the service reference and bound flag are left as they
        // were.
        if (mMissionRunService != null) {
            mMissionRunService.releaseWakeLock();
        }
    }

    /*
     * Handler callbacks
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning true marks the message as consumed; only the default branch returns false.
        boolean handled = false;

        // These codes are the what values the service sends. UPDATE_CONST_SPEED takes the same path
        // as UPDATE_LOCATION, and unknown codes return false.
        switch (msg.what) {
            case MissionRunService.UPDATE_TIME: // update time
                handleUpdateTimeMessage(msg);
                handled = true;
                break;


            case MissionRunService.UPDATE_LOCATION: // update distance
                handleUpdateDistanceMessage(msg);
                handled = true;
                break;

            case MissionRunService.UPDATE_LOG: // update log
                // the message carries no data, it's just a trigger for us to update the log
                handleUpdateLogMessage(msg);
                handled = true;
                break;
            case MissionRunService.UPDATE_PAUSE_BUTTON: // update pause button
                handleUpdatePauseButtonMessage(msg);
                handled = true;
                break;


            case MissionRunService.UPDATE_BOUNCE: // steps detected
                handleUpdateBounceMessage(msg);
                handled = true;
                break;

            case MissionRunService.ERROR_PLAYLIST: // playlist error
                handlePlaylistErrorMessage();
                handled = true;
                break;

            case MissionRunService.UPDATE_DONE_BUTTON: // show done button
                // The flag only matters in STOPPING, where refreshButtons uses it to show the
                // Return button.
                mShowDoneButton = true;
                refreshButtons();
                handled = true;
                break;

            case MissionRunService.SHUTDOWN_SERVICE: // service has finished
                // SHUTDOWN_SERVICE always unbinds. It only leaves the screen if the user pressed return
                // while the service was STOPPING.
                shutdownService();
                if (mChangeScreenAtStop) {
                    Log.i(TAG, "\t Go to next screen");
                    returnToBase();
                }
                handled = true;
                break;

            case MissionRunService.UPDATE_CONST_SPEED:
                handleUpdateDistanceMessage(msg);
                handled = true;
                break;

            default:
                Log.e(TAG, "MissionHandler received an invalid message.");
                break;
        }

        return handled;
    }

    /*
     * MissionServiceEvent methods
     */
    @Override
    public boolean onEvent(final Event event) {
        // Each of the six handled types becomes a row in mRowQueue and returns true; any other
        // type returns false and adds nothing. Queued rows only appear on the next UPDATE_LOG
        // message.
        boolean imhandling = false;

        switch (event.getEventType()) {

            case SCENESTARTED:
                SceneStartedRow sceneStartedRow = new SceneStartedRow(getActivity(), (SceneStartedEvent) event);
                mRowQueue.add(sceneStartedRow);
                imhandling = true;
                break;

            case ITEMSCOLLECTED:
                ItemsCollectedRow itemsCollectedRow = new ItemsCollectedRow(getActivity(), (ItemsCollectedEvent) event);
                mRowQueue.add(itemsCollectedRow);
                imhandling = true;
                break;

            case ARTEFACTCOLLECTED:
                ArtefactCollectedRow artefactCollectedRow = new ArtefactCollectedRow(getActivity(), (ArtefactCollectedEvent) event);
                mRowQueue.add(artefactCollectedRow);
                imhandling = true;
                break;

            case CHASE:
                ChaseRow chaseRow = new ChaseRow(getActivity(), (ChaseEvent) event);
                mRowQueue.add(chaseRow);
                imhandling = true;
                break;

            case NEWTRACK:
                NewTrackRow newTrackRow = new NewTrackRow(getActivity(), (NewTrackEvent) event);
                mRowQueue.add(newTrackRow);
                // The new track row starts scrolling and the previous one stops, so this path
                // leaves at most one scrolling track row.
                newTrackRow.startScrolling();

                if (mLastRowLogged != null) {
                    mLastRowLogged.stopScrolling();
                }

                mLastRowLogged = newTrackRow;
                imhandling = true;
                break;

            case MISSIONPAUSED:
                PauseRow pauseRow = new PauseRow(getActivity(), (MissionPausedEvent) event);
                mRowQueue.add(pauseRow);
                imhandling = true;
                break;

        }

        return imhandling;

    }

    /** Called when the event has actually been by the player, and therefore it should be marked
     * as completed. */
    @Override
    public void markEventAsFinished(Event event) {

        // Only scene, chase and pause events are passed back to the service; other types leave
        // runnable null and are ignored.
        Runnable runnable = null;

        switch (event.getEventType()) {
            case SCENESTARTED:
                final SceneStartedEvent sceneStartedEvent = (SceneStartedEvent) event;
                runnable = new Runnable() {
                    public void run() {
                        mMissionRunService.updateEvent(sceneStartedEvent);
                    }
                };
                break;

            case CHASE:
                final ChaseEvent chaseEvent = (ChaseEvent) event;
                runnable = new Runnable() {
                    public void run() {
                        mMissionRunService.updateEvent(chaseEvent);
                    }
                };
                break;

            case MISSIONPAUSED:
                final MissionPausedEvent missionPausedEvent = (MissionPausedEvent) event;
                runnable = new Runnable() {
                    public void run() {
                        mMissionRunService.updateEvent(missionPausedEvent);
                    }
                };
                break;
        }

        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        if (runnable != null) {
            // Used to execute on the UI thread if it was called on
            // the engine thread
            getActivity().runOnUiThread(runnable);
        }
    }


    /* -----------------------------------------------------------------
     * --------------------- FIELDS ------------------------------------
     * -----------------------------------------------------------------
     */

    // UI references
    private TextView mDistanceLabel, mPaceLabel, mMissionEndStatus;
    /**
     * Shows distance in the GPS and constant modes and the step count in BOUNCE mode.
     */
    private TextView mDistanceReadout;
    /**
     * Shows time per unit, the infinity sign, or steps per minute depending on mode.
     */
    private TextView mPaceReadout;

    /** View showing a Speed, used for debugging purposes (primarily
     * with BOUNCE mode). */
    private TextView mDebugSpeedView;
    /**
     * Written as minutes:seconds by updateTimeReadout.
     */
    private TextView mTimeReadout;
    private Button mPauseResumeButton;
    private Button mStopReturnButton;
    /**
     * mDetailsLayout and mMapLayout are toggled so exactly one is visible after each view switch.
     */
    private View mMissionEndView, mDetailsLayout, mMapLayout;
    private Button mDebugNextClipButton;
    private ListView mEventLogList;

    // Service
    private MissionRunService mMissionRunService;

    // Phone Call Handler
    private PhoneCallHandler mPhoneCallHandler;

    // Dialogs
    private AlertDialog mStopMissionDialog;
    private AlertDialog mPlaylistErrorDialog;

    /**
     * NO_PLAYLIST means no music.
     */
    private int mPlaylistId = PlaylistHelper.NO_PLAYLIST;

    private boolean mZombieChases = false;  // do zombies follow player?

    /** Whether or not the playlist is shuffled during the mission. */
    private boolean mShuffleMusic = false;

    /**
     * Read from "pref_item_pickup_speech", true when unset, and passed to the service at start.
     */
    private boolean mItemAnnouncementsEnabled = true;

    /**
     * Stride length in metres, passed to the service as given.
     */
    private float mStrideLengthMetres = 0f;
    /**
     * Constant pace in seconds per kilometre, passed to the service as given.
     */
    private int   mPaceConstantSecPerKM = 0;

    /**
     * Chooses both the readout labels and whether distance and pace values are converted to miles.
     */
    private DISTANCE_UNITS      mDistanceUnits;

    /** Whether or not we want to enable runtime announcements of distance. */
    private boolean             mDistanceNotificationsEnabled;

    /**
     * Fixed for the life of the fragment; it selects the labels in onCreateView and is passed to
     * the service.
     */
    private TRACKING            mTrackingMode;
    private MISSION_LENGTH      mMissionLength;
    private DIST_ESTIMATION     mDistanceEstimationMode;

    /** Mission codes paired with the last scene code played in each mission,
     * read from the fragment arguments. */
    private LinkedHashMap<String, String> mMissionPlaylist;

    /** Starting decision passed in the fragment arguments, may be null. */
    private String              mCurrentStartingDecision;

    /**
     * Last distance shown, already in the display unit, handed to the map refresh.
     */
    private float               mCurrentDistance;

    /**
     * Rows built by onEvent waiting for the next UPDATE_LOG message; emptied after they are copied
     * into mRows.
     */
    private List<LogRow> mRowQueue = new ArrayList<>();

    /** The log rows shown for this run; queued rows are added on each log update. */
    private List<LogRow> mRows = new ArrayList<>();

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private EventLogAdapter mAdapter;

    /**
     * The most recent track row, stopped when the next track row starts scrolling.
     */
    private NewTrackRow 		mLastRowLogged;

    /** whether or not we're currently viewing the map view **/
    private boolean mInMapView = false;
    // map is used for GPS distance tracking methods
    private MissionMap mMissionMap = null;
    /**
     * True only once initiateMap has succeeded; guards every map refresh and camera move.
     */
    private boolean mMapInitiated = false;

    // Map menu
    private MenuItem mShareMenuItem, mMapMenuItem, mDetailsMenuItem;

    /** True if the chase preference is to be overridden by the fragment arguments. */
    private boolean mOverrideChaseSetting;

    // SOCIAL
    private boolean mShowShareButton = false;
    /** Workout ID passed in the fragment arguments. */
    private int mWorkoutId;

    /**
     * First code of the argument list, used for the action bar title and the share action.
     */
    private String mFirstMissionCode;

    /**
     * Set by UPDATE_DONE_BUTTON and cleared by startMission.
     */
    private boolean mShowDoneButton = false;
    /**
     * Set when stop/return is pressed during STOPPING so SHUTDOWN_SERVICE returns to the overview
     * screen.
     */
    private boolean mChangeScreenAtStop = false;
}
