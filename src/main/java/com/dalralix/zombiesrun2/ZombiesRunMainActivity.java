/*
 * Runs the whole app inside one activity. It boots shared services, swaps full-screen fragments by
 * screen ID, and connects the libGDX base view to the base data model. onCreate builds the static
 * helpers and shows the startup screen. When that screen appears, StartupManager runs, and
 * onStartupComplete then builds the data and database helpers, the drawer, the FML engine, the
 * libGDX view and the service bindings before showing the overview. Base edits from the game go
 * through BaseManager first, and the view and status bar change only when BaseManager accepts
 * them. Overnight base events, licensing dialogs and ZombieLink conflict handling also keep their
 * state here, some in static fields and some in shared preferences.
 */
package com.dalralix.zombiesrun2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dalralix.gdx.NativeFunctionsForLibgdx;
import com.dalralix.gdx.ZombiesRun2Gdx;
import com.dalralix.gdx.models.BaseStructureInterface;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.base.BaseEnvironmentGenerator;
import com.dalralix.zombiesrun2.base.BaseSnapshotListener;
import com.dalralix.zombiesrun2.base.Effects;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.billing.WeWorkedHardOnThisGameManager;
import com.dalralix.zombiesrun2.data.CodexCategory;
import com.dalralix.zombiesrun2.data.DataManager;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.gdx.BaseStructure;
import com.dalralix.zombiesrun2.data.missionrun.LogRow;
import com.dalralix.zombiesrun2.data.models.GridPosition;
import com.dalralix.zombiesrun2.data.models.serialised.Addon;
import com.dalralix.zombiesrun2.data.models.serialised.Gift;
import com.dalralix.zombiesrun2.data.models.serialised.NewsItem;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;
import com.dalralix.zombiesrun2.data.providers.GiftProvider;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.providers.NewsProvider;
import com.dalralix.zombiesrun2.data.providers.StructureProvider;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.ActivityReportListener;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.exceptions.BaseChangeException;
import com.dalralix.zombiesrun2.exceptions.BaseChangeExceptionType;
import com.dalralix.zombiesrun2.fml.FMLAnalyser;
import com.dalralix.zombiesrun2.fml.FMLEngine;
import com.dalralix.zombiesrun2.fml.functions.run.SceneThisRunFMLFunction;
import com.dalralix.zombiesrun2.formatter.NumberFormatProvider;
import com.dalralix.zombiesrun2.game.managers.tracking.GPSManager;
import com.dalralix.zombiesrun2.managers.BaseManager;
import com.dalralix.zombiesrun2.managers.LoadPlayerRunInfo;
import com.dalralix.zombiesrun2.managers.LocalNewsManager;
import com.dalralix.zombiesrun2.managers.Migration2p0u5Manager;
import com.dalralix.zombiesrun2.managers.MigrationManager;
import com.dalralix.zombiesrun2.managers.UpdateCachedRunInfoTask;
import com.dalralix.zombiesrun2.managers.startup.StartupListener;
import com.dalralix.zombiesrun2.managers.startup.StartupManager;
import com.dalralix.zombiesrun2.ui.AirdropFragment;
import com.dalralix.zombiesrun2.ui.BaseManagerFragment;
import com.dalralix.zombiesrun2.ui.BuildingListFragment;
import com.dalralix.zombiesrun2.ui.CodexArtefactFragment;
import com.dalralix.zombiesrun2.ui.CodexArtefactListFragment;
import com.dalralix.zombiesrun2.ui.CodexFragment;
import com.dalralix.zombiesrun2.ui.CodexSupplyListFragment;
import com.dalralix.zombiesrun2.ui.DebugListFragment;
import com.dalralix.zombiesrun2.ui.DownloadManagerFragment;
import com.dalralix.zombiesrun2.ui.HelpInfoFragment;
import com.dalralix.zombiesrun2.ui.InitialFragment;
import com.dalralix.zombiesrun2.ui.IntervalTrainingFragment;
import com.dalralix.zombiesrun2.ui.IntervalWorkoutDetailFragment;
import com.dalralix.zombiesrun2.ui.LegalNoticesFragment;
import com.dalralix.zombiesrun2.ui.MainMenuFragment;
import com.dalralix.zombiesrun2.ui.MissionRunFragment;
import com.dalralix.zombiesrun2.ui.OverviewFragment;
import com.dalralix.zombiesrun2.ui.PlainMissionListFragment;
import com.dalralix.zombiesrun2.ui.RunLogDetailFragment;
import com.dalralix.zombiesrun2.ui.RunLogDetailMapFragment;
import com.dalralix.zombiesrun2.ui.RunLogsListFragment;
import com.dalralix.zombiesrun2.ui.SettingsFragment;
import com.dalralix.zombiesrun2.ui.StartupFragment;
import com.dalralix.zombiesrun2.ui.StatisticsFragment;
import com.dalralix.zombiesrun2.ui.StoreFragment;
import com.dalralix.zombiesrun2.ui.TutorialFragment;
import com.dalralix.zombiesrun2.ui.WebFragment;
import com.dalralix.zombiesrun2.ui.ZombieLinkFragment;
import com.dalralix.zombiesrun2.ui.libgdx.AlertDialogFragment;
import com.dalralix.zombiesrun2.ui.libgdx.BaseExpandDialogFragment;
import com.dalralix.zombiesrun2.ui.libgdx.BuildingDialogFragment;
import com.dalralix.zombiesrun2.ui.listeners.BaseSnapshotStateListener;
import com.dalralix.zombiesrun2.ui.listeners.StartupFragmentListener;
import com.dalralix.zombiesrun2.utils.social.SocialShareHelper;
import com.dalralix.zombiesrun2.utils.speech.SpeechAdapter;
import com.dalralix.zombiesrun2.utils.system.AudioFocusHelper;
import com.dalralix.zombiesrun2.utils.system.Information;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.text.Formatter;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives callbacks from the libGDX bridge, ZombieLink, downloads, startup, the
 * startup fragment, the conflict radio group and the conflict dialog. Most fields below stay null
 * until onStartupComplete has run, so callbacks that arrive earlier meet empty state.
 */
public class ZombiesRunMainActivity extends Activity implements NativeFunctionsForLibgdx, ZombieLinkListener,
		ZombieDownloadListener,
		StartupListener, StartupFragmentListener,
		RadioGroup.OnCheckedChangeListener, DialogInterface.OnClickListener

{

	private static final String TAG = "ZombiesRunMainActivity";

	private static final boolean DLOG = false;

	public static final boolean DEBUG_ALLOW_ASSET_PACK_INJECT = false;

	public static final boolean DLOG_SCREENSHOT = false;

	public static final boolean DLOG_SAFE_FOR_UPDATES = false;

	private static final boolean debugLogStartup = false;
	private static final boolean debugLog = false;
	private static final boolean debugLogActivityLifeCycle = false;
	private static final boolean debugLogOnNewIntent = false;
	private static final boolean debugLogOnStartupCompleteTimestamps = false;
	private static final boolean debugLogSlidingTouch = false;

	public static final boolean DLOG_ACTIVITY_REPORT = false;

	private static final boolean DLOG_NEW_SCREEN = false;

    /**
     * When true, onStartupComplete skips checkAccess, so no licensing callback ever changes the
     * purchased flag on the billing manager.
     */
    public static final boolean DEBUG_DISABLE_LICENSE_CHECK = false;

	/**
	 * Created in initialiseNavDrawer. onOptionsItemSelected uses it without a null check, so menu
	 * handling assumes startup has finished.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * The choice in a base-state conflict. ZOMBIELINK passes the received JSON to
	 * onStoreBaseState, DEVICE calls onSendBaseState with the player, and PROCRASTINATE does
	 * neither. onCheckedChanged sets it and onClick reads it.
	 */
	public enum BaseSynchChoice {
		ZOMBIELINK,
		DEVICE,
		PROCRASTINATE
	}

	/**
	 * One analytics tracker per tracker name, created on first request by getTracker and reused
	 * after that.
	 */
	HashMap<Constants.AnalyticsTrackerName, Tracker> mTrackers = new HashMap<Constants.AnalyticsTrackerName, Tracker>();

	/**
	 * Default preferences, which also hold the living-base timestamp and the zombie-attack and
	 * gift counters. One editor is shared, and every writer below commits at once.
	 */
	private SharedPreferences mSharedPref;
	private SharedPreferences.Editor mSharedPrefEditor;

	/**
	 * All three files sit in StorageManager's external storage root. A new base snapshot is
	 * written under the temp name and moved over base.png only after the capture succeeds.
	 */
	public static final String BASE_SNAPSHOT_FILENAME = "base.png";
	public static final String BASE_SNAPSHOT_TEMP_FILENAME = "base_temp.png";
	public static final String STATS_SNAPSHOT_FILENAME = "stats.png";

	/**
	 * Static, so the snapshot state outlives this activity instance. It changes only through
	 * setBaseSnapshotState.
	 */
	private static BaseSnapshotStateListener.BASE_SNAPSHOT sBaseSnapshotState;

	// The view displaying the content of the app
	private Fragment mContent;

	// Main Menu Fragment
	private MainMenuFragment mMainMenu;

	// Actionbar Drawer Layouts
	private DrawerLayout mNavDrawer;

	// Fragments for each of the menu items in navDrawer
	private PlainMissionListFragment mMissionFragment;
	/**
	 * A new run fragment is created on every MISSION_RUN visit. The field keeps the latest one so
	 * onBackPressed can pass the back key to it.
	 */
	private MissionRunFragment mMissionRunFragment;
	private SettingsFragment mSettingsFragment;
	private StartupFragment mStartupFragment;
	private BuildingListFragment mBuildingListFragment;
	private AirdropFragment mAirdropFragment;
	private BaseManagerFragment mBaseManagerFragment;
	private CodexFragment mCodexFragment;
	private DebugListFragment mDebugListFragment;
	private IntervalTrainingFragment mIntervalTrainingFragment;
	private IntervalWorkoutDetailFragment mIntervalWorkoutDetailFragment;
	private TutorialFragment mTutorialFragment;

	private ZombieLinkFragment mZombieLinkFragment;
	private DownloadManagerFragment mDownloadManagerFragment;

	private RunLogsListFragment mRunLogsListFragment;
	/**
	 * onBackPressed clears this when leaving the run log detail, so the next visit builds a fresh
	 * detail fragment.
	 */
	private RunLogDetailFragment mRunLogDetailFragment;
	/**
	 * Never created in this class. It has to be registered through setRunlogDetailMapFragment;
	 * otherwise RUN_LOG_DETAIL_MAP only logs a warning.
	 */
	private RunLogDetailMapFragment mRunlogDetailMapFragment;

	private WebFragment mCreditFragment;
	private WebFragment mSurvivorFragment;
	private Fragment mLegalNoticesFragment;

	private WebFragment mFaqFragment;

	/**
	 * The latest report given to setActivityReport. The codex caches below are built from its
	 * total statistics.
	 */
	private ActivityReport mActivityReport;
	/**
	 * Created on the first add. Being a plain list, it notifies a listener once for each time it
	 * was added.
	 */
	private ArrayList<ActivityReportListener> mActivityReportListeners;

	private DatabaseHelper mDatabaseHelper;

	/**
	 * Caches filled on demand by getCodexEntryCollection and getCodexCategory. setActivityReport
	 * empties both by setting them to null.
	 */
	private HashMap<String, CodexEntryCollection> mCodexEntryCollections;
	private HashMap<CodexFragment.EntryType, CodexCategory> mCodexCategories;

	private DataManager mDataManager;

	/**
	 * Null until the first setCurrentScreen call. Both navigation methods compare it with the
	 * requested screen, and most repeat requests for the same screen do nothing.
	 */
	private screenID currentScreenID;

	// STATIC Variables
	private static Formatter FORMATTER;
	/**
	 * Static helpers rebuilt in every onCreate and read through the static getters, so code with
	 * no activity reference can reach them. Each is constructed with the newest activity instance.
	 */
	private static SpeechAdapter SPEECH_ADAPTER;
	private static GPSManager GPS_MANAGER;
	private static FMLEngine FML_ENGINE;

	/**
	 * Single listener slots. Add replaces whatever was registered before, and remove clears the
	 * slot no matter who registered it.
	 */
	private static BaseSnapshotListener sBaseSnapshotListener;
	private static BaseSnapshotStateListener sBaseSnapshotStateListener;

	public static void addBaseSnapshotListener (BaseSnapshotListener listener)
	{
		sBaseSnapshotListener = listener;
	}

	public static void removeBaseSnapshotListener ()
	{
		sBaseSnapshotListener = null;
	}

	public static void addBaseSnapshotStateListener(BaseSnapshotStateListener listener)
	{
		sBaseSnapshotStateListener = listener;
	}

	public static void removeBaseSnapshotStateListener()
	{
		sBaseSnapshotStateListener = null;
	}

	/**
	 * Does nothing when the state is unchanged, so setting GOT twice notifies the listener once.
	 * The snapshot callbacks post to the UI thread before calling this.
	 */
	public static void setBaseSnapshotState(BaseSnapshotStateListener.BASE_SNAPSHOT newState)
	{
		if (newState != sBaseSnapshotState)
		{
			sBaseSnapshotState = newState;
			if (sBaseSnapshotStateListener != null)
				sBaseSnapshotStateListener.onBaseSnapshotStateChanged(sBaseSnapshotState);
		}
	}

	public static BaseSnapshotStateListener.BASE_SNAPSHOT getBaseSnapshotState()
	{
		return sBaseSnapshotState;
	}

	/**
	 * Set to null in onCreate, so each new activity instance runs its own startup.
	 * onStartupFragmentVisible creates it on first need.
	 */
	private static StartupManager STARTUP_MANAGER;
	private static AudioFocusHelper sAudioFocusHelper;

	private AndroidApplication mGdxApplication;
	private AndroidApplicationConfiguration mGameConfiguration;
	private ZombiesRun2Gdx mGdxGame;
	private View mGdxView;

	/**
	 * Created in onStartupFragmentVisible before the billing bind, because the bind callback and
	 * the licensing callbacks both use it.
	 */
	private static BillingManager sBillingManager;

	private ZombieLinkService mZombieLinkService;

	/**
	 * Connection for the ZombieLink service. onCreate replaces it before any bind with a version
	 * that also wires the service into a visible OverviewFragment.
	 */
	private ServiceConnection mZombieLinkServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only works for an in-process binder, and it gives direct access to the
			// service object. The activity then listens for link events and asks for a sync.
			mZombieLinkService = ((ZombieLinkService.LocalBinder) service)
					.getService();

			// Add a listener to the ZombieLinkService
			mZombieLinkService.addListener(ZombiesRunMainActivity.this);

			// Check for changes!
			suggestSynchronisation();

		}

		public void onServiceDisconnected(ComponentName className) {
			mZombieLinkService = null;
		}
	};

	private IInAppBillingService mBillingService;

	private ServiceConnection mBillingServiceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName arg0) {
			mBillingService = null;
		}

		public void onServiceConnected(ComponentName arg0, IBinder service) {
			mBillingService = IInAppBillingService.Stub.asInterface(service);

			sBillingManager.loadProductsFromBillingService();
			ZombieDownloadManager.setBillingManager(sBillingManager);
		}
	};


	private LicenseChecker mChecker;


	/**
	 * Receives the result of mChecker.checkAccess. onCreate replaces it with a callback that
	 * behaves the same, before the first check runs.
	 */
	private LicenseCheckerCallback mLicenseCheckerCallback = new LicenseCheckerCallback ()
	{

		@Override
		public void allow (int reason)
		{
			if (isFinishing()) return;

			sBillingManager.setGamePurchased(true);

		}


		@Override
		public void dontAllow (final int reason)
		{
			if (isFinishing()) return;

			sBillingManager.setGamePurchased(false);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					if (reason == 291 || reason == 256)
					{
						showLicensingCheckTemporaryProblem();
					}

					else
					{
						showLicensingCheckFailed(reason);
					}
				}
			});

		}


		@Override
		public void applicationError (final int errorCode)
		{
			if (isFinishing()) return;

			sBillingManager.setGamePurchased(false);

			runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					showLicensingCheckProblem(errorCode);
				}
			});
		}
	};


	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		mSharedPrefEditor = mSharedPref.edit();

		// Audio focus handling stays off unless the preference pref_enable_audio_focus is true; it
		// defaults to false.
		sAudioFocusHelper = new AudioFocusHelper(this);
		getAudioFocusHelper().setAllowAudioFocus(mSharedPref.getBoolean("pref_enable_audio_focus", false));

		SPEECH_ADAPTER = new SpeechAdapter(this);

		GPS_MANAGER = new GPSManager(this);

		setContentView(R.layout.activity_zombies_run_main);

		// setCurrentScreen calls getActionBar, so it must follow setContentView. At this point
		// mDataManager and mNavDrawer are still null, and setCurrentScreen checks both before use.
		setCurrentScreen(screenID.INITIAL);

		// Connect to ZombieService
		mZombieLinkServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				mZombieLinkService = ((ZombieLinkService.LocalBinder) service)
						.getService();
				
				// Add a listener to the ZombieLinkService
				mZombieLinkService.addListener(ZombiesRunMainActivity.this);
				
				// Check for changes!
				suggestSynchronisation();
				
				// Runs only when the overview is showing at bind time. Other screens get the
				// service through getZombieLinkService.
				if (mContent instanceof OverviewFragment) {
					
					OverviewFragment overviewFragment = (OverviewFragment) mContent;
					overviewFragment.setZombieLink(mZombieLinkService);
					// the Overview allowed updates on resume, before the service was bound
					mZombieLinkService.setSafeForUpdates(true);
				}
			}

			public void onServiceDisconnected(ComponentName className) {
				mZombieLinkService = null;
			}
		};

		// Connect to In-App Billing Service
		mBillingServiceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName arg0) {
				mBillingService = null;
			}

			public void onServiceConnected(ComponentName arg0, IBinder service) {
				mBillingService = IInAppBillingService.Stub.asInterface(service);

				sBillingManager.loadProductsFromBillingService();
				// From here on, downloads that depend on purchases can ask the billing manager.
				ZombieDownloadManager.setBillingManager(sBillingManager);

			}
		};


		// Every branch first checks isFinishing, so a result that comes back after the user has
		// left shows no dialog and does not change the purchased flag.
		mLicenseCheckerCallback = new LicenseCheckerCallback ()
		{

			@Override
			public void allow (int reason)
			{
				if (isFinishing()) return;

				sBillingManager.setGamePurchased(true);

			}


			@Override
			public void dontAllow (final int reason)
			{
				if (isFinishing()) return;

				// The purchased flag is updated on the calling thread right away. Only the dialog
				// is posted to the UI thread.
				sBillingManager.setGamePurchased(false);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						// Reason codes 291 and 256 lead to the temporary-problem dialog with a
						// retry. Any other code leads to the unlicensed dialog, which shows the
						// code.
						if (reason == 291 || reason == 256)
						{
							showLicensingCheckTemporaryProblem();
						}

						else
						{
							showLicensingCheckFailed(reason);
						}
					}
				});

			}


			@Override
			public void applicationError (final int errorCode)
			{
				if (isFinishing()) return;

				// An application error also marks the game as not purchased, then shows a dialog
				// with the error code and a retry button.
				sBillingManager.setGamePurchased(false);

				runOnUiThread(new Runnable()
				{
					@Override
					public void run ()
					{
						showLicensingCheckProblem(errorCode);
					}
				});
			}
		};



		FORMATTER = new Formatter(this);

		Information.INSTANCE.initialise();
		// The snapshot paths used later read StorageManager's external root, so the application
		// has to be set here before onStartupComplete.
		StorageManager.INSTANCE.setApplication(this);

		STARTUP_MANAGER = null;
		setCurrentScreen(screenID.STARTUP);


	}


	public void setNavDrawerEnabled (boolean enabled)
	{
	}


	/**
	 * Runs once from onStartupComplete. Before then mNavDrawer and mDrawerToggle are null, so
	 * enableNavMenu, openNavMenu and similar methods need startup to have finished.
	 */
	private void initialiseNavDrawer()
	{
		mNavDrawer		= (DrawerLayout) findViewById(R.id.drawer_layout);
		mMainMenu		= new MainMenuFragment();

		FragmentManager fragmentManager = getFragmentManager();
		// The main menu fills the drawer container, which is a separate container from the content
		// fragments swapped by setContentFragment.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.nav_drawer, mMainMenu);
		fragmentTransaction.commit();

        mNavDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

		mDrawerToggle = new ActionBarDrawerToggle(this,        /* host Activity */
				mNavDrawer,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		)
		{

			@Override
			public void onDrawerClosed (View view)
			{
				super.onDrawerClosed(view);
			}


			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}

		};

		// The toggle listens to the drawer so that the action bar's home icon follows the open and
		// closed state.
		mNavDrawer.setDrawerListener(mDrawerToggle);

		// Keep nav in up position
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Setup the interface with the drawer
		mDrawerToggle.syncState();
	}



	@Override
	public void onStartupFragmentVisible ()
	{
		MissionProvider.INSTANCE.loadMissionCategories(this);

		// A new billing manager and a new bind are made on every call, so showing the startup
		// fragment again repeats both.
		sBillingManager = new BillingManager(this);

		doBindBillingService();

		// Only the first call creates the manager and registers this activity as its listener.
		// Later calls reuse it.
		if (STARTUP_MANAGER == null)
		{
			STARTUP_MANAGER = new StartupManager();
			STARTUP_MANAGER.setListener(this);
		}

		// IDLE starts the work. DONE means startup finished earlier, so the manager is cleared and
		// completion is run again directly. Any other state is a run still in progress, which
		// reports through the listener set above.
		switch (STARTUP_MANAGER.getState())
		{
			case IDLE:
				STARTUP_MANAGER.startUp(this);
				break;

			case DONE:
				STARTUP_MANAGER.clear();
				onStartupComplete();
				break;

			default:
				break;
		}

	}


	/**
	 * Completes startup in a fixed order. Each step relies on the ones before it, and the overview
	 * is shown only after the data, database, drawer and FML engine exist.
	 */
	@Override
	public void onStartupComplete ()
	{
		// Remove old stats snapshot file if it still exists.
		File statsSnapshot = new File(getStatsSnapshotPath());
		// A stats snapshot from an earlier session is always removed. The base snapshot is kept,
		// and its presence decides the starting snapshot state.
		if (statsSnapshot.exists()) statsSnapshot.delete();

		File baseSnapshot = new File(getCurrentBaseSnapshotPath());
		if (baseSnapshot != null && baseSnapshot.exists())
			setBaseSnapshotState(BaseSnapshotStateListener.BASE_SNAPSHOT.GOT);
		else
			setBaseSnapshotState(BaseSnapshotStateListener.BASE_SNAPSHOT.NONE);

		sSocialShareHelper = new SocialShareHelper(this);

		// The data manager and database helper have to exist before fetchWebContent, the FML
		// engine and the overview's overnight check, since all three use them.
		mDataManager = new DataManager(this.getApplicationContext());
		mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

		fetchWebContent();

		// The drawer is set up before the overview appears, so setCurrentScreen finds mNavDrawer
		// and closes it.
		initialiseNavDrawer();

		BaseManager.INSTANCE.setApplication(this);

		// BaseManager gets the activity first, because the engine is then configured against it
		// and against the current player from the database.
		FML_ENGINE = new FMLEngine();
		FML_ENGINE.configureForBaseManager(BaseManager.INSTANCE);
		FML_ENGINE.configureForPlayer(mDatabaseHelper.getCurrentPlayer(this),
				mDatabaseHelper);

		// Bind to the ZombieLink service
		doBindZombieLinkService();

		// This activity listens for error dialogs and the data manager listens for its own
		// updates. onDestroy removes only this activity.
		ZombieDownloadManager.addListener(this);
		ZombieDownloadManager.addListener(mDataManager);

		NumberFormatProvider.INSTANCE.load(this);

		// Showing the overview also runs the living-base check, which may trigger the overnight
		// event.
		setCurrentScreen(screenID.OVERVIEW, null);

		// The libGDX game is built once per startup. Its view is kept for fragments to fetch, and
		// mGdxGame is what the base methods below drive.
		mGdxApplication = new AndroidApplication(this);
		mGameConfiguration = new AndroidApplicationConfiguration();
		mGameConfiguration.useGL20 = true;
		mGdxGame = new ZombiesRun2Gdx(this);
		mGdxView = mGdxApplication.initializeForView(mGdxGame, mGameConfiguration);

        mChecker = WeWorkedHardOnThisGameManager.getChecker(this);

        if (!DEBUG_DISABLE_LICENSE_CHECK)
        {
            // Starts the asynchronous license check. The result arrives in
            // mLicenseCheckerCallback.
            mChecker.checkAccess(mLicenseCheckerCallback);
        }

		// Use provided starting action, if available
		if (getIntent() != null) {
			// Handled after the overview is shown, so a deep link in the launch intent replaces
			// the overview with its target.
			onNewIntent(getIntent());
		}

		// At most one migration starts per launch: the full migration if it has not run, otherwise
		// the 2p0u5 step if that one is still pending.
		MigrationManager migrationManager = new MigrationManager(this);
		boolean migrated = migrationManager.isMigrated();

		if (!migrated) {
			migrationManager.startMigrating(this);
		} else {
			Migration2p0u5Manager migration2p0u5Manager = new Migration2p0u5Manager(
					this);
			boolean migrated2p0u5 = migration2p0u5Manager.isMigrated();
			if (!migrated2p0u5) {
				migration2p0u5Manager.startMigrating(this);
			}
		}


		// Creates the app tracker during startup so it exists before any screen asks for it.
		getTracker(Constants.AnalyticsTrackerName.APP_TRACKER);


	}

	/**
	 * Returns true only when a network is connected; in that case it starts fetching both the
	 * table of contents and the news. With no network it shows one long toast made of two string
	 * resources and returns false.
	 */
	public boolean fetchWebContent(){
		boolean fetchPermit = false;

		if (isNetworkAvailable()) {
			// Download new content
			mDataManager.fetchTableOfContents();

			mDataManager.fetchNews();

			fetchPermit = true;
		}

		else
		{
			showLongToast(getString(R.string.message_no_network) + " " + getString(R.string.message_toc_news_fail));
		}

		return fetchPermit;

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Paired with reportActivityStop in onStop, so analytics sees the visible span of this
		// activity.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Uri data = intent.getData();
		// Intents without data, such as a plain launch, change nothing.
		if (data != null) {
			// Work out app-link
			String host = data.getHost();
			String path = data.getPath();

			if (host != null) {
				// Hosts are matched exactly and with case. Unknown hosts and unlisted paths leave
				// the current screen as it is.
				if (host.equals("missions")) {
					// A link with no path ("" or "/") opens the overview with the drawer open. Under
					// "missions", only the paths listed below are recognised.
					if (path == null || path.isEmpty() || path.equals("/")) {
						// zombiesrun://missions/

						// show the overview with the nav menu open
						setCurrentScreen(screenID.OVERVIEW);
						openNavMenu();
					} else if (path.equals("/radio/download_season1")) {
						// zombiesrun://missions/radio/download_season1
						Bundle args = new Bundle();
						args.putString("category_identifier", "radio");
						args.putString("download_identifier", "RA-S1");

						// open mission fragment with season1 radio playlist
						setCurrentScreen(screenID.MISSION, args);
					} else if (path.equals("/radio/download_season2")) {
						// zombiesrun://missions/radio/download_season2
						Bundle args = new Bundle();
						args.putString("category_identifier", "radio");
						args.putString("download_identifier", "Z2-RA-1");

						// open mission fragment with season2 radio playlist
						setCurrentScreen(screenID.MISSION, args);
					} else if (path.equals("/radio/download_season3")) {
						// zombiesrun://missions/radio/download_season3
						Bundle args = new Bundle();
						args.putString("category_identifier", "radio");
						args.putString("download_identifier", "Z3-RA-1");

						// open mission fragment with season3 radio playlist
						setCurrentScreen(screenID.MISSION, args);
					} else if (path.equals("/story/download_episode1")) {
						// zombiesrun://missions/story/download_episode1

						// open mission fragment with story 1 expanded.
						Bundle args = new Bundle();
						args.putString("category_identifier", "story");
						args.putString("download_identifier", "M-E01");

						setCurrentScreen(screenID.MISSION, args);
					}
				} else if (host.equals("downloadmanager")) {
					// A link with a host has a path of "" or "/", never null.
					if (path == null || path.isEmpty() || path.equals("/")) {
						// zombiesrun://downloadmanager/

						// open downloadmanager fragment
						setCurrentScreen(screenID.DOWNLOAD_MANAGER);
					} else if (path.equals("/downloaded")) {
						// zombiesrun://downloadmanager/downloaded

						// open download manager in downloaded tab.
						Bundle arguments = new Bundle();
						// The tab travels as an enum ordinal, so reordering
						// DownloadManagerFragment.TAB changes which tab this int selects.
						arguments.putInt("dm_tab",
								DownloadManagerFragment.TAB.DOWNLOADED.ordinal());
						setCurrentScreen(screenID.DOWNLOAD_MANAGER, arguments);
					}
				} else if (host.equals("store")) {
					// The store and base hosts ignore any path. The base link is also the one the
					// overnight zombie-attack news item points to.
					setCurrentScreen(screenID.STORE);

				} else if (host.equals("base")) {
					setCurrentScreen(screenID.BASE_MANAGER);
				}
			}
		}

	}


	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Check if the result is from billing
		if (requestCode == BUY_INTENT_REQUEST_CODE)
		{
			// Only results with BUY_INTENT_REQUEST_CODE go to the billing manager. Results for
			// every other request code are dropped here.
			getBillingManager().handleBuyIntentResult(resultCode, data);
		}
	}


	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		// The drawer toggle sees the item first and consumes the home button. Only items it does
		// not handle reach the switch. The listed ids return true, download_test included, which
		// does nothing.
		if (!mDrawerToggle.onOptionsItemSelected(item))
		{
			switch (item.getItemId())
			{
				case R.id.menu_item_settings:
					setCurrentScreen(screenID.SETTINGS, null);
					break;

				case R.id.menu_item_help:
					setCurrentScreen(screenID.HELP, null);
					break;

				case R.id.menu_item_downloads:
					setCurrentScreen(screenID.DOWNLOAD_MANAGER, null);
					break;

				case R.id.menu_item_zombielink:
					setCurrentScreen(screenID.ZOMBIELINK_SETTINGS, null);
					break;

				case R.id.download_test:

					break;

				default:
					retval = super.onOptionsItemSelected(item);
					break;
			}
		}

		return retval;
	}

	/**
	 * Walks back up a fixed screen hierarchy instead of a fragment back stack, since
	 * setContentFragment never adds one. Only from the overview does the activity itself close.
	 */
	@Override
	public void onBackPressed() {


		// Manage mission logic if necessary
		if (currentScreenID == screenID.MISSION_RUN) {
			// During a run, the run fragment decides what back means and no screen change happens
			// here.
			if (mMissionRunFragment != null) {
				mMissionRunFragment.onBackButtonPressed();
			}
		} else if (currentScreenID == screenID.RUN_LOG_DETAIL) {
			if (mRunLogDetailFragment != null) {
				mRunLogDetailFragment.onBackButtonPressed();
			}

			// Dropping both fragments means the next detail visit builds a new detail fragment,
			// and the map must be registered again through setRunlogDetailMapFragment.
			mRunLogDetailFragment = null;
			mRunlogDetailMapFragment = null;
		} else if (currentScreenID == screenID.RUN_LOG_DETAIL_MAP) {
			// Leaving the map is left entirely to the map fragment.
			mRunlogDetailMapFragment.onBackButtonPressed();
		} else if (currentScreenID == screenID.BUILDING_LIST) {
			if (mBuildingListFragment != null)
				mBuildingListFragment.onBackButtonPressed();
		} else if (currentScreenID == screenID.TUTORIAL ||
				currentScreenID == screenID.FAQ ||
				currentScreenID == screenID.SURVIVORS_REGISTER ||
				currentScreenID == screenID.CREDITS ||
				currentScreenID == screenID.LEGAL_NOTICES ||
				currentScreenID == screenID.SUPPORT) {

			// if user is on the tutorial screen, needs to return to the help screen, not the overview screen.
			setCurrentScreen(screenID.HELP);
		}
		else if (currentScreenID == screenID.CODEX_SUPPLIES || currentScreenID == screenID.CODEX_AREFACTS)
		{
			// go back to codex screen
			setCurrentScreen(screenID.CODEX);
		}

		else if (currentScreenID == screenID.CODEX_AREFACT_DETAIL)
		{
			// go back to codex artfact list screen
			setCurrentScreen(screenID.CODEX_AREFACTS);
		}

		else if (currentScreenID == screenID.INTERVAL_WORKOUT_DETAILS)
		{
			setCurrentScreen(screenID.INTERVAL_TRAINING);
		}

		// Else use default back-button functionality.
		else if (currentScreenID != screenID.OVERVIEW)
		{
			setCurrentScreen(screenID.OVERVIEW);
		}
		else
		{
			// GPS is stopped before the activity closes, unless it is already idle.
			if (GPS_MANAGER.getState() != GPSManager.STATE.IDLE)
			{
				GPS_MANAGER.stop();
			}

			super.onBackPressed();
		}

	}// onBackPressed

	/**
	 * Releases static helpers and listeners before the services are unbound. The license checker
	 * is torn down after super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		// Audio Focus Helper Purge
		if (sAudioFocusHelper != null) {
			sAudioFocusHelper.purge();
			// Nulled so getAudioFocusHelper returns null once this activity is gone.
			sAudioFocusHelper = null;
		}

		if (SPEECH_ADAPTER != null)
		{
			SPEECH_ADAPTER.shutdown();
		}

		if (GPS_MANAGER != null)
		{
			GPS_MANAGER.purge();
		}

		// Stop listening for download events
		ZombieDownloadManager.removeListener(this);

		if (mZombieLinkService != null) {
			mZombieLinkService.removeListener(this);
		}

		doUnbindZombieLinkService();
		doUnbindBillingService();

		super.onDestroy();

		if (mChecker != null)
		{
			mChecker.onDestroy();
		}
	}

	private void doBindZombieLinkService() {
		// BIND_AUTO_CREATE starts the service if needed, and it lives as long as a binding holds
		// it.
		bindService(new Intent(this, ZombieLinkService.class),
				mZombieLinkServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void doBindBillingService() {
		// setPackage makes the billing intent explicit to the Play Store app, which bindService
		// needs on newer Android versions.
		bindService(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				mBillingServiceConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindZombieLinkService() {
		if (mZombieLinkServiceConnection != null) {
			unbindService(mZombieLinkServiceConnection);
		}
	}

	private void doUnbindBillingService() {

		if (mBillingServiceConnection != null) {
			unbindService(mBillingServiceConnection);
		}
	}

	/**
	 * These static getters return null until the helper has been created: in onCreate for the
	 * formatter, speech, GPS and audio focus; in onStartupComplete for social share and FML; in
	 * onStartupFragmentVisible for billing.
	 */
	public static Formatter getFormatter() {
		return FORMATTER;
	}

	public static SpeechAdapter getSpeechAdapter() {
		return SPEECH_ADAPTER;
	}

	private static SocialShareHelper sSocialShareHelper;

	public static SocialShareHelper getSocialShareHelper() {
		return sSocialShareHelper;
	}

	public static GPSManager getGPSManager()
	{
		return GPS_MANAGER;
	}

	public static FMLEngine getFMLEngine() {
		return FML_ENGINE;
	}

	public DataManager getDataManager()
	{
		return mDataManager;
	}


	public static BillingManager getBillingManager()
	{
		return sBillingManager;
	}


	public static AudioFocusHelper getAudioFocusHelper()
	{
		return sAudioFocusHelper;
	}


	public DatabaseHelper getDatabaseHelper()
	{
		// Created on the first call if startup has not set it yet, so callers always receive a
		// helper.
		if (mDatabaseHelper == null)
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);

		return mDatabaseHelper;
	}

	public boolean isNetworkAvailable()
	{
		NetworkInfo info = getActiveNetworkInfo();
		// A network counts as available only when an active network exists and reports itself
		// connected.
		return (info != null && info.isConnected());
	}

	public NetworkInfo getActiveNetworkInfo()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info;
	}

	public int getActiveNetworkTypeID()
	{
		// Returns a ConnectivityManager type constant. With no active network, info is null and
		// getType throws NullPointerException, so callers should check isNetworkAvailable first,
		// as debugTestConnectionChecks does.
		int result;
		NetworkInfo info = getActiveNetworkInfo();
		result = info.getType();
		return result;
	}

	/**
	 * Used for screens whose fragment the caller builds itself, such as INTERVAL_WORKOUT_DETAILS.
	 * It does the same cleanup when leaving a screen, then passes the fragment to the private
	 * overload with null arguments. It does not close the drawer.
	 */
	public void setContentFragment(screenID newScreenID, Fragment newFragment)
	{
		if (mDataManager != null) mDataManager.clearInstallListener();

		// Check if new screenID is different from current
		if (currentScreenID != newScreenID)
		{
			// Any tab or list navigation mode set by the previous screen is reset before the new
			// screen appears.
			getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			// Tidy up activities for different screen IDs
			if (currentScreenID != null) {
				switch (currentScreenID) {
					case BASE_MANAGER:
					case BUILDING_LIST:

						// Store Base Snapshot when leaving Base Manager
						if (newScreenID != screenID.BASE_MANAGER
								&& newScreenID != screenID.BUILDING_LIST) {
							// Moving between BASE_MANAGER and BUILDING_LIST keeps the base session
							// open. Only leaving both saves a base snapshot and asks ZombieLink to
							// sync, which expects the service to be bound by then.
							takeGdxScreenshot();
							getZombieLinkService().trySynchronise();
						}
						break;

					case TUTORIAL:
						// Leaving the tutorial brings back the menu icon and unlocks the drawer
						// that TUTORIAL locked.
						displayActionBarMenuIcon();
						enableNavMenu();
						break;


					default:
						break;
				}
			}

			// Update currentScreenID
			currentScreenID = newScreenID;

			// Update view as requested
			setContentFragment(newFragment, null);
		}

	}


	public void setCurrentScreen(screenID newScreenID) {
		setCurrentScreen(newScreenID, null);
	}


	/**
	 * The main navigation path. It cleans up after the old screen, picks or builds the new
	 * fragment and shows it with the arguments, then closes the drawer. Asking for the current
	 * screen again does nothing except reload the mission category.
	 */
	public void setCurrentScreen(screenID newScreenID, Bundle arguments)
	{

		// The install listener of the previous screen is dropped first. Only the MISSION branch
		// sets one again.
		if (mDataManager != null) mDataManager.clearInstallListener();

		// Check if new screenID is different from current
		if (currentScreenID != newScreenID) {

			ActionBar actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			// Tidy up activities for different screen IDs
			if (currentScreenID != null) {
				switch (currentScreenID) {
					case BASE_MANAGER:
					case BUILDING_LIST:

						// Store Base Snapshot when leaving Base Manager
						if (newScreenID != screenID.BASE_MANAGER
								&& newScreenID != screenID.BUILDING_LIST) {
							takeGdxScreenshot();
							getZombieLinkService().trySynchronise();
						}
						break;

					case TUTORIAL:
						displayActionBarMenuIcon();
						enableNavMenu();
						break;

					default:
						break;
				}
			}

			// Update currentScreenID
			currentScreenID = newScreenID;

			// Update view as requested, with arguments
			switch (currentScreenID)
			{

				case BASE_MANAGER:
					if (mBaseManagerFragment == null) {
						mBaseManagerFragment = new BaseManagerFragment();
					}
					// Mode 0 is the default base view. doClickBuildingListItem passes mode 1 just
					// before it starts placing a structure.
					if (arguments == null) {
						arguments = new Bundle();
						arguments.putInt("mode", 0);
					}
					setContentFragment(mBaseManagerFragment, arguments);
					break;

				case BUILDING_LIST:
					if (mBuildingListFragment == null) {
						mBuildingListFragment = new BuildingListFragment();
					}
					setContentFragment(mBuildingListFragment, arguments);
					break;

				case TUTORIAL:
					if (mTutorialFragment == null)
					{
						mTutorialFragment = new TutorialFragment();
					}
					setContentFragment(mTutorialFragment, arguments);
					// The tutorial locks the drawer closed and shows the runner icon until the
					// user leaves the TUTORIAL screen.
					disableNavMenu();
					break;

				case INITIAL:
					setContentFragment(new InitialFragment(), arguments);
					break;

				case STARTUP:
					if (mStartupFragment == null) {
						mStartupFragment = new StartupFragment();
					}

					mStartupFragment.setListener(this);
					setContentFragment(mStartupFragment, arguments);

					break;

				case OVERVIEW:
					// A new overview fragment is created on every visit, so its content is rebuilt
					// each time.
					setContentFragment(new OverviewFragment(), arguments);

					// Every arrival at the overview checks the living-base time. When it has
					// passed, the overnight rolls run once, because checkLivingBaseEvents resets
					// the stored timestamp to 0.
					if (checkLivingBaseEvents())
					{
						runOvernightEvent();
					}

					break;

				case MISSION:
					if (mMissionFragment == null)
						mMissionFragment = new PlainMissionListFragment();

					// mDataManager is null before startup completes, so MISSION can only be opened
					// after startup.
					mDataManager.setInstallListener(mMissionFragment);

					setContentFragment(mMissionFragment, arguments);

					break;

				case AIRDROP:
					if (mAirdropFragment == null) {
						mAirdropFragment = new AirdropFragment();
					}

					setContentFragment(mAirdropFragment, arguments);
					break;

				case INTERVAL_TRAINING:
					if (mIntervalTrainingFragment == null) {
						mIntervalTrainingFragment = new IntervalTrainingFragment();
					}

					setContentFragment(mIntervalTrainingFragment, arguments);
					break;

				case INTERVAL_WORKOUT_DETAILS:
					// Requesting this screen through setCurrentScreen always throws. The public
					// setContentFragment(screenID, Fragment) is the way to show it.
					throw new RuntimeException("start interval workouts by using the setContentFragment() method");

				case STORE:
					setContentFragment(new StoreFragment(), arguments);
					break;

				case MISSION_RUN:
					mMissionRunFragment = new MissionRunFragment();
					setContentFragment(mMissionRunFragment, arguments);
					break;

				case SETTINGS:
					if (mSettingsFragment == null) {
						mSettingsFragment = new SettingsFragment();
					}
					setContentFragment(mSettingsFragment, arguments);
					break;

				case HELP:
					setContentFragment(new HelpInfoFragment(), arguments);
					break;

				case CREDITS:
					if (mCreditFragment == null) {
						mCreditFragment = new WebFragment();
					}
					if (arguments == null) {
						arguments = new Bundle();
					}
					// The WebFragment learns which page to show from the CONTENT_TYPE ordinal
					// under "url". Other keys in the caller's arguments are kept. Credits and
					// survivors each use their own instance.
					arguments.putInt("url", WebFragment.CONTENT_TYPE.CREDITS.ordinal());
					setContentFragment(mCreditFragment, arguments);
					break;

				case SURVIVORS_REGISTER:
					if (mSurvivorFragment == null) {
						mSurvivorFragment = new WebFragment();
					}
					if (arguments == null) {
						arguments = new Bundle();
					}
					arguments.putInt("url", WebFragment.CONTENT_TYPE.SURVIVORS.ordinal());
					setContentFragment(mSurvivorFragment, arguments);
					break;

				case FAQ:
					if (mFaqFragment == null)
					{
						mFaqFragment = new WebFragment();
					}
					// Unlike CREDITS and SURVIVORS_REGISTER, FAQ adds no url key, so its fragment
					// gets the caller's arguments unchanged.
					setContentFragment(mFaqFragment, arguments);
					break;

				case LEGAL_NOTICES:
					if (mLegalNoticesFragment == null) {
						mLegalNoticesFragment = new LegalNoticesFragment();
					}
					setContentFragment(mLegalNoticesFragment, arguments);
					break;

				case DOWNLOAD_MANAGER:
					if (mDownloadManagerFragment == null) {
						mDownloadManagerFragment = new DownloadManagerFragment();
					}
					setContentFragment(mDownloadManagerFragment, arguments);
					break;

				case ZOMBIELINK_SETTINGS:
					if (mZombieLinkFragment == null) {
						mZombieLinkFragment = new ZombieLinkFragment();
					}
					setContentFragment(mZombieLinkFragment, arguments);
					break;

				case RUN_LOGS_LIST:
					if (mRunLogsListFragment == null) {
						mRunLogsListFragment = new RunLogsListFragment();
					}
					setContentFragment(mRunLogsListFragment, arguments);

					break;

				case RUN_LOG_DETAIL:
					if (mRunLogDetailFragment == null) {
						mRunLogDetailFragment = new RunLogDetailFragment();
					}
					setContentFragment(mRunLogDetailFragment, arguments);
					break;

				case RUN_LOG_DETAIL_MAP:
					// Shown only if a map fragment was registered through
					// setRunlogDetailMapFragment. Otherwise the screen ID changes but the content
					// stays the same.
					if (mRunlogDetailMapFragment != null) {
						setContentFragment(mRunlogDetailMapFragment, arguments);
					} else {
						Log.w(TAG, "no runlog detail map fragment found");
					}
					break;

				case STATISTICS:
					setContentFragment(new StatisticsFragment(), arguments);
					break;

				case CODEX:
					if (mCodexFragment == null)
					{
						mCodexFragment = new CodexFragment();
					}
					setContentFragment(mCodexFragment, arguments);
					break;

				case CODEX_SUPPLIES:
					setContentFragment(new CodexSupplyListFragment(), arguments);
					break;

				case CODEX_AREFACTS:
					setContentFragment(new CodexArtefactListFragment(), arguments);
					break;

				case CODEX_AREFACT_DETAIL:
					setContentFragment(new CodexArtefactFragment(), arguments);
					break;

				case DEBUG_LIST:
					if (mDebugListFragment == null) {
						mDebugListFragment = new DebugListFragment();
					}
					setContentFragment(mDebugListFragment, arguments);
					break;

				// NONE, AIRDROP_FRAGMENT and SUPPORT end up here: the screen ID changes, but the
				// content fragment stays as it was.
				default:
					break;

			}

		}
		else
		{
			if (currentScreenID == screenID.MISSION) // User wants a different category
			{
				// A repeat MISSION request with new arguments switches the category inside the
				// existing list instead of replacing the fragment.
				mMissionFragment.setCategory(arguments);
			}
		}

		// Close the navDrawer
		if (mNavDrawer != null){
			// The drawer closes on every call, including repeat requests for the same screen.
			mNavDrawer.closeDrawers();
		}
	}


	public screenID getCurrentScreenID()
	{
		return currentScreenID;
	}

	private void setContentFragment(Fragment newContentFragment, Bundle arguments)
	{
		// The arguments replace whatever the fragment held before, including with null. Cached
		// fragments get a fresh bundle on each visit.
		mContent = newContentFragment;
		mContent.setArguments(arguments);

		// Begin a fragmentTransaction to replace the fragment in the main
		// layout
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.activity_zombies_run_main, mContent);

		// The commit is asynchronous, so the swap happens on a later pass of the UI thread.
		// Nothing goes on the back stack; onBackPressed handles back navigation.
		fragmentTransaction.commit();
	}



	public void enableNavMenu ()
	{
		// Unlocked drawer with the menu icon, the normal state. disableNavMenu is the tutorial
		// state: locked closed, with the runner icon and no home button.
		mNavDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		displayActionBarMenuIcon();
	}

	public void disableNavMenu ()
	{
		mNavDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		displayActionBarRunIcon();
	}

	private void displayActionBarMenuIcon ()
	{
		ActionBar actionBar = getActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.menu);
	}

	private void displayActionBarRunIcon ()
	{
		ActionBar actionBar = getActionBar();

		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.menu_runner);
	}

	public void closeNavMenu() {
		mNavDrawer.closeDrawers();
	}

	public void openNavMenu() {
		mNavDrawer.openDrawer(Gravity.LEFT);
	}

	public void setNavMenuPositionToDefault() {
		// Close nav-drawer - user has gone deeper into menu structure.
		mNavDrawer.closeDrawers();
	}

	// GDX Application
	public AndroidApplication getGDXApplication() {
		return mGdxApplication;
	}

	public AndroidApplicationConfiguration getGameConfiguration() {
		return mGameConfiguration;
	}

	public View getGdxView() {
		return mGdxView;
	}

	public static String getCurrentBaseSnapshotPath()
	{
		// Built again on every call from StorageManager's external root, for example root +
		// "/base.png". If the storage location changes, the path changes with it.
		return StorageManager.INSTANCE.getStorageAbsolutePath(StorageManager.STORAGE_TYPE.EXTERNAL) + "/" + BASE_SNAPSHOT_FILENAME;
	}


	public static String getTempBaseSnapshotPath()
	{
		return StorageManager.INSTANCE.getStorageAbsolutePath(StorageManager.STORAGE_TYPE.EXTERNAL) + "/" + BASE_SNAPSHOT_TEMP_FILENAME;
	}


	public static String getStatsSnapshotPath()
	{
		return StorageManager.INSTANCE.getStorageAbsolutePath(StorageManager.STORAGE_TYPE.EXTERNAL) + "/" + STATS_SNAPSHOT_FILENAME;
	}


	public void takeGdxScreenshot()
	{
		// The game writes into the temp file. onGdxSnapshotComplete moves it over the current
		// snapshot only on success, so a failed capture keeps the previous image.
		File f = new File(getTempBaseSnapshotPath());
		mGdxGame.setBaseSnapshotFile(f);
		mGdxGame.saveSnapshot(f);
	}

	public void doClickUpdateStructure (int location_b, int location_d) {
		// The data model is changed first. The game view and status bar are updated only if
		// BaseManager accepts the upgrade, so a rejected upgrade leaves the view unchanged.
		try {
			GridPosition gridLocation = new GridPosition(location_b, location_d);
			StructureRecord record = BaseManager.INSTANCE.getStructure(gridLocation);
			BaseManager.INSTANCE.upgradeStructure(record);

			mGdxGame.upgradeStructure(location_b, location_d);

			mBaseManagerFragment.updateStatusBar();
		} catch (BaseChangeException e) {
			// Each failure type maps to its own dialog. Any type not listed falls through to a
			// generic error dialog.
			if(e.getType().equals(BaseChangeExceptionType.FMLERROR)){
				showAlertDialog("Requirements not met","You don't meet the minimum requirements to upgrade this building");
			}
			else if(e.getType().equals(BaseChangeExceptionType.NOTENOUGHMATERIALS)){
				showAlertDialog("Not enough materials","You don't have enough materials to add this building");
			}
			else if(e.getType().equals(BaseChangeExceptionType.NOTENOUGHSUPPLIES)){
				showAlertDialog("Not enough supplies","You don't have enough supplies to add this building");
			}
			else if(e.getType().equals(BaseChangeExceptionType.OVERPOPULATED)){
				showAlertDialog("Overpopulated","You can't upgrade this building while your base is overpopulated");
			}
			else{
				showAlertDialog("Error", "There has been an error trying to place the new building");
			}
		}
	}

	public void doClickRepairStructure () {

		try
		{
			// A repair changes the whole base, so the libGDX scene reloads fully instead of
			// updating one structure.
			BaseManager.INSTANCE.repair();
			mBaseManagerFragment.updateStatusBar();
			reloadBaseInGDXView();
		}

		catch (BaseChangeException e)
		{
			if(e.getType().equals(BaseChangeExceptionType.FMLERROR)){
				showAlertDialog("Requirements not met","You don't meet the minimum requirements to repair the base");
			}
			else if(e.getType().equals(BaseChangeExceptionType.NOTENOUGHMATERIALS)){
				showAlertDialog("Not enough materials","You don't have enough materials to add this building");
			}
			else if(e.getType().equals(BaseChangeExceptionType.NOTENOUGHSUPPLIES)){
				showAlertDialog("Not enough supplies","You don't have enough supplies to add this building");
			}
			else
			{
				showAlertDialog("Error", "There has been an error trying to repair the base");
			}
		}
	}

	public void doClickDemolishStructure(int location_b, int location_d) {
		try {
			GridPosition gridLocation = new GridPosition(location_b, location_d);
			StructureRecord record = BaseManager.INSTANCE.getStructure(gridLocation);
			BaseManager.INSTANCE.demolishStructure(record);

			mGdxGame.removeStructure(location_b, location_d);
			mBaseManagerFragment.updateStatusBar();
		} catch (BaseChangeException e) {
			// CANNOTDEMOLISH gets its own dialog, and every other failure type gets the generic
			// one. The structure stays in the view either way.
			if(e.getType().equals(BaseChangeExceptionType.CANNOTDEMOLISH)){
				showAlertDialog("Cannot demolish","You cannot demolish this building");
			}
			else{
				showAlertDialog("Error", "There has been an error trying to place the new building");
			}
		}
	}

	public void reloadBaseInGDXView ()
	{
		mGdxGame.reloadBase();
	}

	public ZombieLinkService getZombieLinkService() {
		return mZombieLinkService;
	}

	public IInAppBillingService getBillingService() {
		return mBillingService;
	}

	public void showLongToast (final String message)
	{
		// Can be called from a worker thread, because the toast is posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run ()
			{
				Toast.makeText(ZombiesRunMainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void showShortToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ZombiesRunMainActivity.this, message, Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Marks the data manager and the ZombieLink service as safe for updates.
	 */
	public void enableSafeForUpdates() {
		if (mDataManager != null)
			mDataManager.setSafeForUpdates(true);

		if (mZombieLinkService != null)
			mZombieLinkService.setSafeForUpdates(true);
	}

	/**
	 * Marks the data manager and the ZombieLink service as not safe for updates.
	 */
	public void disableSafeForUpdates() {
		if (mDataManager != null)
			mDataManager.setSafeForUpdates(false);

		if (mZombieLinkService != null)
			mZombieLinkService.setSafeForUpdates(false);
	}

	@Override
	public void onZombieLinkError(ZombieLinkService.ZombieLinkError error, String errorMessage) {

		// The error type is not used here. Only the message is shown, with a plain OK button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorMessage).setTitle("ZombieLink Error")
				.setPositiveButton("OK", null).setCancelable(true);

		AlertDialog dialog = builder.create();

		dialog.show();

	}

	@Override
	public void onZombieLinkStateChange(ZombieLinkService.ZombieLinkState state) {
		// Only a completed pull reloads the player's run info. The reload runs in an asynchronous
		// task, and all other states are ignored.
		if (state == ZombieLinkService.ZombieLinkState.PULLED)
		{
			Log.i(TAG, "on pull completed");

			LoadPlayerRunInfo task = new LoadPlayerRunInfo(this);
			task.execute();

		}
	}

	/**
	 * State for the one open base-conflict dialog: the player and server JSON offered with it, and
	 * the radio group whose selection sets mBaseSynchChoice.
	 */
	private BaseSynchChoice mBaseSynchChoice;

	private AlertDialog mBaseConflictDialog;
	private RadioGroup mBaseConflictGroup;

	private Player mBaseChoicePlayer;
	private JSONObject mBaseChoiceJson;

	/**
	 * onActivityResult sends results with this request code to the billing manager.
	 */
	public static final int BUY_INTENT_REQUEST_CODE = 1001;

	@Override
	public void onZombieLinkStateConflict(Player player, JSONObject json) {

		// A new conflict always replaces a dialog that is still open, so at most one is shown.
		if (mBaseConflictDialog != null)
			mBaseConflictDialog.dismiss();

		// While the service is not safe for updates, the conflict is logged and dropped. Without a
		// bound service, the dialog is shown anyway.
		if (mZombieLinkService != null
				&& !mZombieLinkService.isSafeForUpdates()) {
			Log.e(TAG, "dismissing message - is safe for updates? " + mZombieLinkService.isSafeForUpdates());
		} else {
			mBaseChoicePlayer = player;
			mBaseChoiceJson = json;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(getText(R.string.alert_message_base_state_conflict_title));
			builder.setMessage(R.string.alert_message_base_state_conflict_body);

			mBaseConflictGroup = (RadioGroup) getLayoutInflater().inflate(
					R.layout.dialog_base_conflict_dialog, null);
			// The listener is registered before check(), so the default selection also sets
			// mBaseSynchChoice to PROCRASTINATE and overwrites any choice left from an earlier
			// dialog.
			mBaseConflictGroup.setOnCheckedChangeListener(this);
			mBaseConflictGroup
					.check(R.id.base_conflict_option_procrastinate);

			builder.setView(mBaseConflictGroup);
			builder.setPositiveButton(
					getString(R.string.alert_message_base_state_conflict_confirm),
					this);
			// Back and outside touches do nothing, so onClick is the only path that clears the
			// stored player and JSON.
			builder.setCancelable(false); // cannot be cancelled.

			mBaseConflictDialog = builder.create();
			mBaseConflictDialog.show();
		}
	}

	@Override
	public void onZombieLinkRegistrationSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ZombieLink Registration")
				.setMessage(
						"We have just sent you an activation email. Just click on the link in the email to activate your account.")
				.setPositiveButton("OK", null).setCancelable(true);

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	@Override
	public void onDownloadProgress(Download download) {
		// Do Nothing
	}

	@Override
	public void onDownloadCompleted(Download download) {
		// Do Nothing
	}

	@Override
	public void onDownloadError(Download download) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The text comes from the download's own error explanation. Progress, completion and
        // removal events are ignored in this activity.
        builder.setMessage(download.explainError())
                .setTitle("Download Error")
                .setPositiveButton(getString(R.string.label_ok), null)
                .setCancelable(true);

        AlertDialog dialog = builder.create();

        dialog.show();
	}

	@Override
	public void onDownloadRemoved(Download download) {
		// Do Nothing
	}

	@Override
	public void onDownloadCancelling(Download download) {

	}

	@Override
	public void onDownloadCancellationCompleted(Download download) {

	}


	private void debugBaseEnvironmentGenerator() {
		// Builds an environment and only logs it. Nothing is stored.
		BaseEnvironmentGenerator bea = new BaseEnvironmentGenerator(7);
		bea.printEnvironmentToLog();
	}

	/**
	 * Logs the player's scene and mission queries before and after inserting test rows, so the two
	 * passes can be compared.
	 */
	private void debugPlayerFunctions() {
		DatabaseHelper dbHelper = mDatabaseHelper;
		Player player = mDatabaseHelper.getCurrentPlayer(this);

		boolean result;

		result = player.hasHeardSceneWildcard("NOT-A-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard NOT-A-SCENE: " + result);

		result = player.hasHeardSceneWildcard("PARTIAL-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard PARTIAL-SCENE: " + result);

		result = player.hasHeardSceneWildcard("TEST-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard TEST-SCENE: " + result);

		result = player.hasHeardSceneWildcard("TEST-*", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard TEST-*: " + result);

		result = player.hasHeardSceneWildcard("*", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard *: " + result);

		result = player.hasCompletedMission("NOT-A-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission NOT-A-MISSION: " + result);

		result = player.hasCompletedMission("TEST-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission TEST-MISSION: " + result);

		result = player.hasCompletedMission("PARTIAL-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission PARTIAL-MISSION: " + result);

		String strResult = player.getLastCompletedMissionCode(dbHelper);
		Log.d(TAG, "lastCompletedMissionCode: " + strResult);

		// Inserts real rows for the current player: one run, a completed TEST-MISSION with a fully
		// heard TEST-SCENE and a PARTIAL-SCENE whose audio did not finish, and an incomplete
		// PARTIAL-MISSION.
		RunRecord runRecord = new RunRecord(new Date(), new Date(), 0, 0, false);
		runRecord.setPlayer(player);
		runRecord.addToDatabase(dbHelper);

		MissionRecord missionRecord = new MissionRecord(true, "TEST-MISSION",
				new Date());
		missionRecord.setRunRecord(runRecord);
		missionRecord.addToDatabase(dbHelper);

		SceneStartedEvent sceneStartedEvent = new SceneStartedEvent();
		sceneStartedEvent.setAudioCompleted(true);
		sceneStartedEvent.setCode("TEST-SCENE");
		sceneStartedEvent.setTime(new Date());
		sceneStartedEvent.setMissionRecord(missionRecord);
		sceneStartedEvent.addToDatabase(dbHelper);

		SceneStartedEvent sceneStartedEvent1 = new SceneStartedEvent();
		sceneStartedEvent1.setAudioCompleted(false);
		sceneStartedEvent1.setCode("PARTIAL-SCENE");
		sceneStartedEvent1.setTime(new Date());
		sceneStartedEvent1.setMissionRecord(missionRecord);
		sceneStartedEvent1.addToDatabase(dbHelper);

		MissionRecord missionRecord1 = new MissionRecord(false,
				"PARTIAL-MISSION", new Date());
		missionRecord1.setRunRecord(runRecord);
		missionRecord1.addToDatabase(dbHelper);

		Log.d(TAG, "TEST DATA INSERTED");

		result = player.hasHeardSceneWildcard("NOT-A-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard NOT-A-SCENE: " + result);

		result = player.hasHeardSceneWildcard("PARTIAL-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard PARTIAL-SCENE: " + result);

		result = player.hasHeardSceneWildcard("TEST-SCENE", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard TEST-SCENE: " + result);

		result = player.hasHeardSceneWildcard("TEST-*", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard TEST-*: " + result);

		result = player.hasHeardSceneWildcard("*", dbHelper);
		Log.d(TAG, "hasHeardSceneWildcard *: " + result);

		result = player.hasCompletedMission("NOT-A-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission NOT-A-MISSION: " + result);

		result = player.hasCompletedMission("TEST-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission TEST-MISSION: " + result);

		result = player.hasCompletedMission("PARTIAL-MISSION", dbHelper);
		Log.d(TAG, "hasCompletedMission PARTIAL-MISSION: " + result);

		strResult = player.getLastCompletedMissionCode(dbHelper);
		Log.d(TAG, "lastCompletedMissionCode: " + strResult);

		Log.d(TAG, "Done.");
	}

	private void debugFMLRunFunctions()
	{
		DatabaseHelper dbHelper = mDatabaseHelper;
		Player player = mDatabaseHelper.getCurrentPlayer(this);

		RunRecord runRecord = new RunRecord(new Date(), new Date(), 0, 0, false);
		runRecord.setPlayer(player);
		runRecord.addToDatabase(dbHelper);

		MissionRecord missionRecord = new MissionRecord(true, "TEST-MISSION", new Date());
		missionRecord.setRunRecord(runRecord);
		missionRecord.addToDatabase(dbHelper);

		// The same function is evaluated before the scene events exist and again after, with exact
		// codes and a wildcard, and the results are logged for comparison.
		SceneThisRunFMLFunction func = new SceneThisRunFMLFunction(runRecord, dbHelper);
		JSONArray testInput;
		boolean result;

		try
		{
			testInput = new JSONArray("[\"PARTIAL-SCENE\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun PARTIAL-SCENE: " + result);

			testInput = new JSONArray("[\"TEST-SCENE\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun TEST-SCENE: " + result);

			testInput = new JSONArray("[\"TEST-*\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun TEST-*: " + result);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		SceneStartedEvent sceneStartedEvent = new SceneStartedEvent();
		sceneStartedEvent.setAudioCompleted(true);
		sceneStartedEvent.setCode("TEST-SCENE");
		sceneStartedEvent.setTime(new Date());
		sceneStartedEvent.setMissionRecord(missionRecord);
		sceneStartedEvent.addToDatabase(dbHelper);

		SceneStartedEvent sceneStartedEvent1 = new SceneStartedEvent();
		sceneStartedEvent1.setAudioCompleted(false);
		sceneStartedEvent1.setCode("PARTIAL-SCENE");
		sceneStartedEvent1.setTime(new Date());
		sceneStartedEvent1.setMissionRecord(missionRecord);
		sceneStartedEvent1.addToDatabase(dbHelper);

		Log.d(TAG, "TEST DATA INSERTED");

		try
		{
			testInput = new JSONArray("[\"PARTIAL-SCENE\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun PARTIAL-SCENE: " + result);

			testInput = new JSONArray("[\"TEST-SCENE\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun TEST-SCENE: " + result);

			testInput = new JSONArray("[\"TEST-*\"]");
			result = func.evaluate(testInput);
			Log.d(TAG, "sceneThisRun TEST-*: " + result);
		}

		catch (JSONException e)
		{
			e.printStackTrace();
		}

		Log.d(TAG, "Done.");
	}


	private void debugFML() {
		// Each string is an FML function node naming STRUCTURE with a structure code and a number.
		// The results are only logged.
		boolean result = getFMLEngine()
				.evaluateFML(
						"{\"a\":\"function\", \"n\": \"STRUCTURE\", \"r\": [\"TOWR\", 1], \"i\": 0}");
		Log.d(TAG, "TOWR 1 Result: " + result);

		result = getFMLEngine().evaluateFML(
				"{\"a\":\"function\", \"n\": \"STRUCTURE\", \"r\": [\"TOWR\", 2], \"i\": 0}");
		Log.d(TAG, "TOWR 2 Result: " + result);

		result = getFMLEngine().evaluateFML(
				"{\"a\":\"function\", \"n\": \"STRUCTURE\", \"r\": [\"QUAD\", 1], \"i\": 0}");
		Log.d(TAG, "QUAD 1 Result: " + result);

		result = getFMLEngine().evaluateFML(
				"{\"a\":\"function\", \"n\": \"STRUCTURE\", \"r\": [\"FARM\", 1], \"i\": 0}");
		Log.d(TAG, "FARM 1 Result: " + result);

	}

	private void debugCheckArtefactIcons() {
		Log.w(TAG, "debugCheckArtefactIcons()");
		ArrayList<String> artifactCodes = ArtefactProvider.INSTANCE
				.getAllArtefactCodes();

		for (int i = 0; i < artifactCodes.size(); i++) {
			String code = artifactCodes.get(i);
			// Replaces each code in place with its asset path, for example a code ABC becomes
			// gfx/items/ABC-hd.png, then checks those icons.
			artifactCodes.set(i, "gfx/items/" + code + "-hd.png");
		}

		LogRow.debugCheckIcons(this, artifactCodes);
	}

	private void debugCheckItemIcons() {
		Log.w(TAG, "debugCheckItemIcons()");
		ArrayList<String> itemCodes = ItemProvider.INSTANCE.getAllItemCodes();

		for (int i = 0; i < itemCodes.size(); i++) {
			String code = itemCodes.get(i);
			itemCodes.set(i, "gfx/items/" + code + "-hd.png");
		}

		LogRow.debugCheckIcons(this, itemCodes);
	}

	@SuppressWarnings("unused")
	private void debugTestConnectionChecks() {
		Log.w(TAG, "debugTestConnectionChecks()");

		// Logs the connection state and, only when connected, the network's type name and type id.
		boolean connected = isNetworkAvailable();

		Log.w(TAG, "Got connection? " + connected);
		if (connected)
			Log.w(TAG, "\t Connected via: " + getActiveNetworkInfo().getTypeName() + " - id= " + getActiveNetworkTypeID());
	}

	private void debugRun() {
		Log.d(TAG, "debugRun()");
	}

	/* BUILDINGS */

	public void doClickNewBuilding() {
		// From BASE_MANAGER this stays within the base pair of screens, so no snapshot or sync is
		// triggered.
		setCurrentScreen(screenID.BUILDING_LIST, null);
	}

	public void doClickBuildingListItem(String structureCode) {
		Bundle arguments = new Bundle();
		// Mode 1 is passed to the base manager, then placement starts right away. The fragment
		// swap itself commits later on the UI thread.
		arguments.putInt("mode", 1);

		setCurrentScreen(screenID.BASE_MANAGER, arguments);

		mGdxGame.startPlacingNewStructure(structureCode);
	}

	public void doClickCancelBuilding() {
		// Only the game's placement is cancelled. The screen and BaseManager are not touched.
		mGdxGame.cancelPlacingNewStructure();
	}
	
	public void showAlertDialog(String title, String content)
    {
    	// The title also serves as the fragment tag, so dialogs with the same title share a tag.
    	DialogFragment newFragment = AlertDialogFragment.newInstance(title, content);
        newFragment.show(getFragmentManager(), title);
    }

	/* Gdx - Native Communication */

	@Override
	public void focusStructure(int location_b, int location_d,
			int verticalPosition) {
		// Bridge calls like this pass straight through to the game, so they need mGdxGame from
		// onStartupComplete.
		mGdxGame.focusStructure(location_b, location_d, verticalPosition);

	}

	@Override
	public void addPointer(float x, float y) {
		mGdxGame.addPointer(x, y);
	}

    @Override
    public boolean askToPlaceABuilding(int location_b, int location_d, String buildingCode)
    {
        boolean result = false;
        StructureRecord structureRecord;

        try
        {
            // The structure definition is looked up by code twice: once for BaseManager and once
            // for the view's BaseStructure.
            structureRecord = BaseManager.INSTANCE.addStructure(StructureProvider.INSTANCE.getStructureByCode(this, buildingCode), new GridPosition(location_b, location_d));
        }

        catch (BaseChangeException e)
        {
            if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHMATERIALS))
            {
                showAlertDialog("Not enough materials", "You don't have enough materials to add this building");
            }

            else if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHSUPPLIES))
            {
                showAlertDialog("Not enough supplies", "You don't have enough supplies to add this building");
            }

            else if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHSPACE))
            {
                showAlertDialog("Not enough space", "There's no space here! Place the building on empty tiles inside your base.");
            }

            else if (e.getType().equals(BaseChangeExceptionType.FMLERROR))
            {
                showAlertDialog("Requirements not met", "You don't meet the minimum requirements to build this building");
            }

            else if (e.getType().equals(BaseChangeExceptionType.OVERPOPULATED))
            {
                showAlertDialog("Overpopulated", "You can't build this building while your base is overpopulated");
            }

            else
            {
                showAlertDialog("Error", "There has been an error trying to place the new building");
            }

            // Returns false to the game on any rejection, after the dialog has been queued.
            return result;
        }

        mGdxGame.addStructure(new BaseStructure(structureRecord, StructureProvider.INSTANCE.getStructureByCode(this, buildingCode)));

        // After a successful placement the fragment returns to new-building mode and its status
        // bar shows the new totals.
        mBaseManagerFragment.modeNewBuilding();
        mBaseManagerFragment.updateStatusBar();

        return true;
    }
    
	public boolean askToPlaceAnAddon(Addon addon, StructureRecord structureRecord) {
		boolean result = false;
		try {
			// Like building placement: BaseManager validates and records the addon first, and only
			// then is the game told to draw it on that structure's cell.
			BaseManager.INSTANCE.addAddon(addon, structureRecord);

		} catch (BaseChangeException e) {
			if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHMATERIALS)) {
				showAlertDialog("Not enough materials",
						"You don't have enough materials to add this addon");
			} else if (e.getType().equals(
					BaseChangeExceptionType.NOTENOUGHSUPPLIES)) {
				showAlertDialog("Not enough supplies",
						"You don't have enough supplies to add this addon");
			} else if (e.getType().equals(BaseChangeExceptionType.FMLERROR)) {
				showAlertDialog("Requirements not met",
						"You don't meet the minimum requirements to add this addon");
			} else {
				showAlertDialog("Error",
						"There has been an error trying to add the addon");
			}

			return result;
		}

		mGdxGame.addAddon(structureRecord.getLocation_b(),
				structureRecord.getLocation_d(), addon.getCode());
		mBaseManagerFragment.updateStatusBar();
		return true;
	}

	@Override
	public int[] getBaseSize() {
		// Index 0 holds the B size and index 1 the D size, matching the b/d order of the location
		// parameters.
		int[] respose = new int[2];
		respose[0] = BaseManager.INSTANCE.getBaseSize().getSizeB();
		respose[1] = BaseManager.INSTANCE.getBaseSize().getSizeD();
		return respose;
	}

	@Override
	public void showBuildingDialog(int location_b, int location_d) {
		// The dialog gets the structure record found at that cell.
		StructureRecord structure = BaseManager.INSTANCE
				.getStructure(new GridPosition(location_b, location_d));
		DialogFragment newFragment = BuildingDialogFragment.newInstance(structure);
		newFragment.show(getFragmentManager(), "building");
	}

	@Override
	public List<BaseStructureInterface> getBuildings() {
		List<BaseStructureInterface> structuresToSend = new ArrayList<BaseStructureInterface>();
		List<StructureRecord> structures;
		// Reads every structure record from the database and pairs each with its definition by
		// code, so the game gets both the saved state and the static data.
		structures = mDatabaseHelper.getStructureRecordDao().queryForAll();
		for (StructureRecord structureRecord : structures) {
			structuresToSend.add(new BaseStructure(structureRecord,
					StructureProvider.INSTANCE.getStructureByCode(this,
							structureRecord.getCode())));
		}
		return structuresToSend;
	}

	@Override
	public int getBuildingSize_d(String structureCode) {
		return StructureProvider.INSTANCE.getStructureByCode(this,
				structureCode).getGridSize().getSizeD();
	}

	@Override
	public int getBuildingSize_b(String structureCode) {
		return StructureProvider.INSTANCE.getStructureByCode(this,
				structureCode).getGridSize().getSizeB();
	}

	@Override
	public boolean isEmptyTile(int location_b, int location_d) {
		return BaseManager.INSTANCE.isEmptyTile(location_b, location_d);
	}

	@Override
	public void showBaseExpandDialog (int direction)
	{
		// The materials cost ignores direction, while the supplies cost depends on it.
		int materialsCost = BaseManager.INSTANCE.getMaterialsExpandCost();
		int suppliesCost = BaseManager.INSTANCE.getSuppliesExpandCost(direction);

		BaseExpandDialogFragment newFragment = BaseExpandDialogFragment.newInstance(materialsCost, suppliesCost, direction);

		newFragment.show(getFragmentManager(), "Expand base");
	}

	@Override
	public boolean askToExpandBase (int direction)
	{
		boolean ok = false;

		try
		{
			// BaseManager expands the data first. On success the status bar is refreshed before
			// the game view grows, and on failure neither changes.
			BaseManager.INSTANCE.expandBase(direction);
		}

		catch (BaseChangeException e)
		{
			if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHSPACE))
			{
				showAlertDialog("Base at maximum size", "You cannot expand your base in this direction any more");
			}

			else if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHMATERIALS))
			{
				showAlertDialog("Not enough materials", "You don't have enough materials to expand the base in this direction");
			}

			else if (e.getType().equals(BaseChangeExceptionType.NOTENOUGHSUPPLIES))
			{
				showAlertDialog("Not enough supplies", "You don't have enough supplies to expand the base in this direction");
			}

			else if (e.getType().equals(BaseChangeExceptionType.FMLERROR))
			{
				showAlertDialog("Requirements not met", "You don't meet the minimum requirements to expand the base in this direction");
			}

			else
			{
				showAlertDialog("Error", "There has been an error trying to expand the base in this direction");
			}

			return ok;
		}

		mBaseManagerFragment.updateStatusBar();

		mGdxGame.expandBase(direction);

		return true;
	}

	@Override
	public float getTowerDamage ()
	{
		// The game reads the base's tower defence value as its tower damage.
		float towerDamage = BaseManager.INSTANCE.getTowerDefence();
		return towerDamage;
	}


	private void showLicensingCheckTemporaryProblem()
	{
		// Try again runs the same check with the same callback, so the new result goes through the
		// same branches.
		new AlertDialog.Builder(this)
				.setTitle("Licensing Check")
				.setMessage("Zombies, Run! couldn't verify your Google Play license. This may be because there is a connectivity problem with Google Play.\n\nPlease make sure you are running the latest version, check your internet connection is working and try again.\n\nYou will not be able to start missions until your license can be verified.\n\nIf you continue to have licensing problems, please contact us at support@game.example. The error code is LVP-1")
				.setPositiveButton("Try again",
						new DialogInterface.OnClickListener()
						{
							public void onClick (DialogInterface dialog, int which)
							{
								mChecker.checkAccess(mLicenseCheckerCallback);
							}
						})
				.setNeutralButton("Cancel", null)
				.setCancelable(true)
				.create()
				.show();
	}


	private void showLicensingCheckProblem(int reason)
	{
		// The code shown is an absolute value, so -5 and 5 both appear as LVP-2-5.
		new AlertDialog.Builder(this)
				.setTitle("Licensing Check")
				.setMessage("Zombies, Run! couldn't verify your Google Play license because of an unknown technical issue. \n\nPlease make sure you are running the latest version, check your internet connection is working and try again.\n\nYou will not be able to start missions until your license can be verified.\n\nIf you continue to have licensing problems, please contact us at support@game.example. The error code is LVP-2-" + Math.abs(reason))
				.setPositiveButton("Try again",
						new DialogInterface.OnClickListener()
						{
							public void onClick (DialogInterface dialog, int which)
							{
								mChecker.checkAccess(mLicenseCheckerCallback);
							}
						})
				.setNeutralButton("Cancel", null)
				.setCancelable(true)
				.create()
				.show();
	}


	private void showLicensingCheckFailed(int reason)
	{
		// This dialog has no retry; only the temporary and technical-problem dialogs offer one.
		new AlertDialog.Builder(this)
				.setTitle("Licensing Check")
				.setMessage("According to Google Play, this version of Zombies, Run! 2 is unlicensed. \n\nYou cannot start missions with an unlicensed version of the application.\n\nYou can purchase a licensed version of the game from the Google Play store.\n\nIf you think this is an error, please contact us at support@game.example. The error code is LVP-3-" + Math.abs(reason))
				.setNeutralButton("Okay", null)
				.setCancelable(true)
				.create()
				.show();
	}

	public void suggestSynchronisation() {
		MigrationManager migrationManager = new MigrationManager(this);

		// Syncing is skipped until the first migration is done, and also while the service is not
		// bound.
		if (migrationManager.isMigrated()) {
			// Only attempt to synch anything after the migration period.
			if (mZombieLinkService != null)
				mZombieLinkService.trySynchronise();
		}
	}

	@Override
	public void addAddon(int b, int d, String addonCode) {
		mGdxGame.addAddon(b, d, addonCode);
	}

	/**
	 * Returns true once per stored timestamp: when the 6 a.m. after the stored day has passed, the
	 * timestamp is reset to 0 and true is returned.
	 */
	public boolean checkLivingBaseEvents() {
		boolean successful = false;
		
		Long lastDateInMils = mSharedPref.getLong("living_base_timestamp_base_key", 0);
		
		// A stored 0, whether missing or reset, means no event is pending.
		if(lastDateInMils != 0){
			// Check whether the next event time has passed
			Date date = new Date (lastDateInMils);
			Date currentDate = new Date ();
			Calendar callLast = Calendar.getInstance();
			callLast.setTime(date);
			Calendar callCurrent = Calendar.getInstance();
			callCurrent.setTime(currentDate);
			
			// Add one day to the last date and set it to 6 a.m.
			callLast.add(Calendar.DATE, 1);
			// Only the hour is replaced, and minutes and seconds stay as stored. For example,
			// 22:30 on day 1 gives 06:30 on day 2, and a check at 07:00 on day 2 returns true.
			callLast.set(Calendar.HOUR_OF_DAY, 06);
			
			if(callLast.before(callCurrent)){
				mSharedPrefEditor.putLong("living_base_timestamp_base_key", 0);
				mSharedPrefEditor.commit();
				
				successful = true;
			}
		}
		
		return successful;
	}
	
	/**
	 * Chance = 0.1 + (randNum + 2) / 10 + a streak term. Results below 0 or above 1 are decided
	 * without a roll. Example: randNum 2 and term 0 give 0.5, so a roll under 0.5 means an attack.
	 */
	public boolean isZombiesAttack(){
		boolean attack = false;
		double prob = 0;
		double zTimes = 0.1;
		double fSD = 0;
		
		Random rand = new Random();
		// randNum is 0 to 4, so the base chance runs from 0.3 to 0.7 before the streak term.
		int randNum = rand.nextInt(5);
		zTimes += ((double)(randNum+2)/(double) 10);
	
		// The streak term is +1, -1 or 0. With +1 the chance is at least 1.3, so an attack always
		// happens; with -1 it is at most -0.3, so an attack never happens.
		fSD = getFSDZombieAttack(3,5);
		
		prob = zTimes + fSD;
		
		if(prob < 0){
			attack = false;
		}else if(prob > 1){
			attack = true;
		}
		else{
			double percentage = rand.nextDouble(); // A random value between 0 and 1.
			if(percentage < prob){
				attack = true;
			}else{
				attack = false;
			}
		}
		
		return attack;
	}

	public boolean isGiftReceived(){
		boolean received = false;
		double prob = 0;
		double gTimes = 0.1;
		double fSD = 0;
		
		Random rand = new Random();
		// The gift chance rises with morale. For example, morale 1 gives 0.1 + 0.2 = 0.3 before
		// the streak term is added.
		gTimes += (0.2 * BaseManager.INSTANCE.getMorale());

		fSD = getFSDGift(3,5);
		
		prob = gTimes + fSD;
		
		if(prob < 0){
			received = false;
		}else if(prob > 1){
			received = true;
		}
		else{
			double percentage = rand.nextDouble(); // A random value between 0 and 1.
			if(percentage < prob){
				received = true;
			}else{
				received = false;
			}
		}
		
		return received;
	}

	/**
	 * Rolls the attack and the gift independently. Each roll records its outcome in the streak
	 * counters, and each event posts a news item both to the provider and to the saved local news.
	 */
	public void runOvernightEvent (){
		if(isZombiesAttack()){
			storeFSDZombieAttackResult(1);
			// ZOMBIE ATTACK
			executeZombieAttack();
			
			NewsItem newsItemZombieAttack = new NewsItem(getString(R.string.base_damaged_body), 
					getString(R.string.base_damaged_title), 
					"zombiesrun://base/",
					1);
			NewsProvider.INSTANCE.addNew(newsItemZombieAttack);
			LocalNewsManager.INSTANCE.add(newsItemZombieAttack);
			LocalNewsManager.INSTANCE.save(this);
		}else {
			// No ZOMBIE ATTACK
			storeFSDZombieAttackResult(0);
		}
		
		if(isGiftReceived()){
			storeFSDGiftResult(1);
			// GIFT received
			Gift gift = executeGift();
			// The gift's supplies are added to the current player in the database.
			mDatabaseHelper.getCurrentPlayer(this).addSupplies(gift.getQuantity(), mDatabaseHelper);
			Effects giftEffect = new Effects();
			giftEffect.defence = 0;
			giftEffect.materials = 0;
			giftEffect.morale = 0;
			giftEffect.popcap = 0;
			giftEffect.population = 0;
			giftEffect.supplies = gift.getQuantity();
			
			NewsItem newsItemGift = new NewsItem(gift.getMessage(), 
					getString(R.string.gift_title_prepend)+" "+gift.getCharacter(), 
					null,
					2, 
					gift.getQuantity());
			NewsProvider.INSTANCE.addNew(newsItemGift);
			LocalNewsManager.INSTANCE.add(newsItemGift);
			LocalNewsManager.INSTANCE.save(this);
			
		}else{
			// No GIFT 
			storeFSDGiftResult(0);
		}
		
	}
	
	/**
	 * Returns 1 while the recorded no-result count is below ZEROS, then -1 while the result count
	 * is below ONES, otherwise 0. With (3, 5) and counts 3 and 2, it returns -1.
	 */
	public int getFSDZombieAttack(int ZEROS, int ONES){
		int randResult = 0;

		int zeros = mSharedPref.getInt("living_base_sd_zombie_attack_zero_key", 0);
		int ones = mSharedPref.getInt("living_base_sd_zombie_attack_one_key", 0);
		
		
		if(zeros < ZEROS){
			randResult = 1;
		}else if(ones < ONES){
			randResult = -1;
		}
	
		return randResult;
	}

	public int getFSDGift(int ZEROS, int ONES){
		int randResult = 0;

		int zeros = mSharedPref.getInt("living_base_sd_gift_zero_key", 0);
		int ones = mSharedPref.getInt("living_base_sd_gift_one_key", 0);
		
		
		if(zeros < ZEROS){
			randResult = 1;
		}else if(ones < ONES){
			randResult = -1;
		}
	
		return randResult;
	}
	
	/**
	 * Resets both counters for one kind of event in a single commit.
	 */
	private void cleanFSDZombieAttack(){
		mSharedPrefEditor.putInt("living_base_sd_zombie_attack_zero_key", 0);
		mSharedPrefEditor.putInt("living_base_sd_zombie_attack_one_key", 0);
		mSharedPrefEditor.commit();
	}

	private void cleanFSDGift(){
		mSharedPrefEditor.putInt("living_base_sd_gift_zero_key", 0);
		mSharedPrefEditor.putInt("living_base_sd_gift_one_key", 0);
		mSharedPrefEditor.commit();
	}
	
	/**
	 * Result 0 counts a night without the event, and any other value counts one with it. Each call
	 * reads, increments and commits at once.
	 */
	private void storeFSDZombieAttackResult(int result){
		int last = 0;
		if(result == 0){
			last = mSharedPref.getInt("living_base_sd_zombie_attack_zero_key", 0);
			mSharedPrefEditor.putInt("living_base_sd_zombie_attack_zero_key", last + 1);
			mSharedPrefEditor.commit();
		}else{
			last = mSharedPref.getInt("living_base_sd_zombie_attack_one_key", 0);
			mSharedPrefEditor.putInt("living_base_sd_zombie_attack_one_key", last + 1);
			mSharedPrefEditor.commit();
		}
	}

	private void storeFSDGiftResult(int result){
		int last = 0;
		if(result == 0){
			last = mSharedPref.getInt("living_base_sd_gift_zero_key", 0);
			mSharedPrefEditor.putInt("living_base_sd_gift_zero_key", last + 1);
			mSharedPrefEditor.commit();
		}else{
			last = mSharedPref.getInt("living_base_sd_gift_one_key", 0);
			mSharedPrefEditor.putInt("living_base_sd_gift_one_key", last + 1);
			mSharedPrefEditor.commit();
		}
	}

	
	/**
	 * zWanted is 0.2 to 0.6 and is divided by 3 × defence + 1. Example: 0.4 with defence 1 gives
	 * 0.1, and tower defence 0.5 becomes 0.6, clamped to the range 0 to 1.
	 */
	public void executeZombieAttack(){
		double zActual = 0;
		double zWanted = 0;
		double towerDefence = 0;
		float finalTowerDefence = 0;
		
		Random rand = new Random();
		int n = 5;
		
		// number between 0 and 1
		zWanted = ((rand.nextInt(n)+2)/(double)10);
		
		// defense factor
		double posibleBaseDefence = BaseManager.INSTANCE.getDefence();
		
		// provoke effect of defense on the wanted value of zombie attack
		zActual = zWanted / ((3 * posibleBaseDefence) + 1);
		
		towerDefence = BaseManager.INSTANCE.getTowerDefence();
		finalTowerDefence = (float) Math.min(1, Math.max(0, towerDefence  + zActual));
		
		BaseManager.INSTANCE.setTowerDefence(finalTowerDefence);
		
	}

	/**
	 * Keeps the gifts whose canReceive FML rule passes, stores each gift's analyser on it, and
	 * picks one at random. With no eligible gift, nextInt(0) throws IllegalArgumentException.
	 */
	public Gift executeGift(){
		Gift runGift = null;
		
		Hashtable<String, Gift> completeGifts = GiftProvider.INSTANCE.getGifts(this);
		Collection<Gift> allGifts = completeGifts.values();
		ArrayList<Gift> validGiftList = new ArrayList<Gift>();
		
		for (Gift gift : allGifts) {
			FMLAnalyser giftAnalyser = new FMLAnalyser(gift.getCanReceive());
			boolean canReceive = giftAnalyser.result();
			
			if(canReceive){
				gift.setGiftAnalyser(giftAnalyser);
				validGiftList.add(gift);
			}
		}
		
		Random rand = new Random();
		int n = validGiftList.size();
		
		// number between 0 and n-1
		runGift = validGiftList.get(rand.nextInt(n));
		
		return runGift;
		
	}

	
	public void onTutorialFinished() 
	{
		// Leaving TUTORIAL already restores the drawer inside setCurrentScreen. The two calls
		// after it do the same thing explicitly.
		setCurrentScreen(screenID.OVERVIEW);
		displayActionBarMenuIcon();
		enableNavMenu();
	}
	
	// EMAIL SUPPORT
    public void sendSupportEmail() throws IOException 
    { 
    	Log.i(TAG, "sendSupportEmail()");
    	// ACTION_SENDTO with a mailto URI limits the chooser to email apps. The body carries the
    	// device and build details from createSupportString.
    	Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
  		      "mailto", "support@game.example", null)); 
    	intent.putExtra(Intent.EXTRA_SUBJECT, "ZOMBIES RUN Support Email"); 
    	String supportEmailBody = createSupportString();
        intent.putExtra(Intent.EXTRA_TEXT, supportEmailBody); 
        Log.i(TAG, "starting email activity");
    	startActivity(Intent.createChooser(intent, "Send Support Mail")); 
    }
        
    public String createSupportString(){
    	String result;
    	
    	// Get App and Phone information
    	PackageManager pm = this.getPackageManager();
		PackageInfo pi;
		String appBuild = "Build: ";
		String appVersion = "Version: ";
		try {
			// If the package lookup fails, the version and build lines keep only their labels.
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			appBuild += Integer.toString(pi.versionCode);
			appVersion += pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String appBuildID = (String) this.getText(R.string.build_commit_id);
		if(appBuildID == null) appBuildID = "";
		String androidVersionNumber = Build.VERSION.RELEASE;
		String androidVersionAPILevel = Integer.toString(Build.VERSION.SDK_INT); // API LEVEL
		String deviceModel = Build.MODEL; // Model
		String deviceManufacturer = Build.MANUFACTURER; // Manufacturer
		String deviceProduct = Build.PRODUCT; // Product
		
		String androidLine = "\n\n Android Version: " + androidVersionNumber + " (API "+ androidVersionAPILevel + ")";
		String appVersionLine = "\n\n App Version: " + appVersion;
		String appBuildLine = "\n\n App Build: " + appBuild + " - (" + appBuildID + ")";
		String manufacturerLine = "\n\n Phone Manufacturer: " + deviceManufacturer;
		String modelLine = "\n\n Phone Model: " + deviceModel;
		String productLine = "\n\n Phone Product: " + deviceProduct;
		String bodyLine = "\n\n"+ getText(R.string.email_support_body);

		// Sections are separated by blank lines, with the support body text from resources at the
		// end and a rule line to close.
		result = "--- Useful Info ---" + androidLine + appVersionLine + appBuildLine + manufacturerLine + modelLine + productLine + "\n" + bodyLine + "\n_____________________\n";

    	return result;
    }

	public void updateCachedRunInfo(RunRecord runRecord)
	{
		// The cache update runs in an asynchronous task, off this method's call.
		UpdateCachedRunInfoTask task = new UpdateCachedRunInfoTask(this, runRecord);
		task.execute();
	}
	
	public void addActivityReportListener(ActivityReportListener listener)
	{
		if (mActivityReportListeners == null)
		{
			mActivityReportListeners = new ArrayList<ActivityReportListener>();
		}
		
		mActivityReportListeners.add(listener);
	}
	
	public void removeActivityReportListener(ActivityReportListener listener)
	{
		if (mActivityReportListeners != null)
		{
			mActivityReportListeners.remove(listener);
		}
	}

	/**
	 * For a screen that starts again before it has had its report: listens again while ZombieLink
	 * still fetches the report, else hands the listener the report it missed.
	 */
	public void resumeActivityReportListener(ActivityReportListener listener, ZombieLinkService zombieLink)
	{
		removeActivityReportListener(listener);
		// Removing the listener first stops it from being registered twice when the screen resumes
		// during a fetch.
		if (zombieLink.getState() == ZombieLinkService.ZombieLinkState.FETCHING)
		{
			addActivityReportListener(listener);
		}
		else
		{
			listener.onActivityReportChanged(null);
		}
	}
	
	public CodexEntryCollection getCodexEntryCollection(String type)
	{
		CodexEntryCollection retval;
		
		if (mCodexEntryCollections == null)
		{
			mCodexEntryCollections = new HashMap<String, CodexEntryCollection>();
		}
		
		// Each type string maps to one collection, built from the total statistics of the current
		// report.
		if (mCodexEntryCollections.containsKey(type))
		{
			retval = mCodexEntryCollections.get(type);
		}
		
		else
		{
			// Needs a report to have been set; with mActivityReport still null this throws
			// NullPointerException.
			retval = new CodexEntryCollection(type, mActivityReport.getTotalStatistics());
			mCodexEntryCollections.put(type, retval);
		}
		
		return retval;
	}
	
	public CodexCategory getCodexCategory(String title, String description, CodexEntryCollection collection, CodexFragment.EntryType type)
	{
		CodexCategory retval;
		
		if (mCodexCategories == null)
		{
			mCodexCategories = new HashMap<CodexFragment.EntryType, CodexCategory>();
		}
		
		// Keyed by entry type only. A cached category ignores the title, description and
		// collection passed on later calls.
		if (mCodexCategories.containsKey(type))
		{
			retval = mCodexCategories.get(type);
		}
		
		else
		{
			retval = new CodexCategory(title, description, collection, type, this);
			mCodexCategories.put(type, retval);
		}
		
		return retval;
	}
	
	public void setActivityReport(ActivityReport activityReport)
	{
        // The caches are cleared before listeners are notified, so a listener that reads codex
        // data gets data built from the new report.
        mCodexCategories = null;
        mCodexEntryCollections = null;
		mActivityReport = activityReport;
		
		if (mActivityReportListeners != null)
		{		
			for (ActivityReportListener listener : mActivityReportListeners)
			{
				listener.onActivityReportChanged(mActivityReport);
			}
		}
	}

	public ActivityReport getActivityReport()
	{
		return mActivityReport;
	}

	@Override
	public void onGdxSnapshotStarted()
	{
		// The game reports from its own thread, so the state change is posted to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setBaseSnapshotState(BaseSnapshotStateListener.BASE_SNAPSHOT.TAKING);
			}
		});
	}

	@Override
	public void onGdxSnapshotComplete(final boolean success)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// On success the temp file replaces the current snapshot before the listener
				// receives the file. On failure the old snapshot and the current state are kept.
				if (success)
				{
					swapSnapshots();

					if (sBaseSnapshotListener != null)
						sBaseSnapshotListener.onBaseSnapshotCompleted(new File(getCurrentBaseSnapshotPath()));
				}

				else
				{
					Log.e(TAG, "We failed to take the snapshot... Boo-hoo! ;(");

					if (sBaseSnapshotListener != null)
						sBaseSnapshotListener.onBaseSnapshotError();
				}
			}
		});
	}

	private void swapSnapshots()
	{
		File oldSnapshot = new File(getCurrentBaseSnapshotPath());
		File newSnapshot = new File(getTempBaseSnapshotPath());

		// Without a temp file nothing changes and the state does not become GOT.
		if (newSnapshot != null && newSnapshot.exists() == true)
		{
			// First, kill the old snapshot
			if (oldSnapshot != null && oldSnapshot.exists() == true)
			{
				// The old file is deleted first so the rename can take its name.
				oldSnapshot.delete();
			}

			// Then, rename the new snapshot
			newSnapshot.renameTo(oldSnapshot);
			setBaseSnapshotState(BaseSnapshotStateListener.BASE_SNAPSHOT.GOT);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only the conflict dialog applies a choice. PROCRASTINATE sends nothing. Both branches
		// use getZombieLinkService, so the service has to be bound.
		if (dialog == mBaseConflictDialog)
		{
			if (mBaseSynchChoice == BaseSynchChoice.DEVICE)
			{
				getZombieLinkService().onSendBaseState(mBaseChoicePlayer);
			}

			else if (mBaseSynchChoice == BaseSynchChoice.ZOMBIELINK)
			{
				getZombieLinkService().onStoreBaseState(mBaseChoicePlayer, mBaseChoiceJson);
			}

			mBaseChoicePlayer = null;
			mBaseChoiceJson = null;
			mBaseConflictGroup = null;
			mBaseConflictDialog.dismiss();
			mBaseConflictDialog = null;
		}

		// Every dialog that reports this listener is dismissed, whether or not it is the conflict
		// dialog.
		dialog.dismiss();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Changes from other groups are ignored. Any id other than the two named options counts as
		// PROCRASTINATE.
		if (group == mBaseConflictGroup)
		{
			if (checkedId == R.id.base_conflict_option_zombielink)
			{
				mBaseSynchChoice = BaseSynchChoice.ZOMBIELINK;
			}

			else if (checkedId == R.id.base_conflict_option_device)
			{
				mBaseSynchChoice = BaseSynchChoice.DEVICE;
			}

			else
			{
				mBaseSynchChoice = BaseSynchChoice.PROCRASTINATE;
			}
		}
	}

	/**
	 * Synchronized so two threads cannot both create a tracker for the same name. Every name
	 * currently uses the same app_analytics configuration.
	 */
	public synchronized Tracker getTracker(Constants.AnalyticsTrackerName trackerId)
	{
		if (!mTrackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t;

			switch (trackerId)
			{
				case APP_TRACKER:
					t = analytics.newTracker(R.xml.app_analytics);
					break;

				default:
					t = analytics.newTracker(R.xml.app_analytics);
			}

			mTrackers.put(trackerId, t);
		}

		return mTrackers.get(trackerId);
	}

	/**
	 * Screen identifiers for setCurrentScreen and onBackPressed. NONE, AIRDROP_FRAGMENT and
	 * SUPPORT have no fragment branch in setCurrentScreen.
	 */
	public static enum screenID {
		NONE,
		INITIAL,
		STARTUP,
		OVERVIEW,
		MISSION,
		AIRDROP,
		INTERVAL_TRAINING,
		INTERVAL_WORKOUT_DETAILS,
		STORE,
		BASE_MANAGER,
		BUILDING_LIST,
		MISSION_RUN,
		SETTINGS,
		DOWNLOAD_MANAGER,
		CREDITS,
		SURVIVORS_REGISTER,
		LEGAL_NOTICES,
		ZOMBIELINK_SETTINGS,
		RUN_LOGS_LIST,
		RUN_LOG_DETAIL,
		RUN_LOG_DETAIL_MAP,
		STATISTICS,
		CODEX,
		CODEX_SUPPLIES,
		CODEX_AREFACTS,
		CODEX_AREFACT_DETAIL,
		AIRDROP_FRAGMENT,
		DEBUG_LIST,
		TUTORIAL,
		HELP,
		SUPPORT,
		FAQ,
	}

	public void setRunlogDetailMapFragment(
			RunLogDetailMapFragment mInteractiveMapFragment) {
		Log.i(TAG, "setRunlogDetailMapFragment()");
		// Only a map fragment registered here can be shown as RUN_LOG_DETAIL_MAP. onBackPressed
		// clears it when leaving the run log detail.
		mRunlogDetailMapFragment = mInteractiveMapFragment;
	}

    public void launchWebsite(String url){
        Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser opens in its own task. A URL that no app can open makes startActivity throw
        // ActivityNotFoundException.
        openURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openURL);
    }

}
