/*
 * Runs one workout session as an Android service. start() copies the run settings and queues the
 * missions to play. It then sets up one distance-tracking source, registers the game managers with
 * a ZombieEngine, writes a RunRecord and loads the first mission into a MissionRecord. A Handler
 * runnable calls tick() about once a second to drive the engine and save the run record now and
 * then. Managers and tracking sources call the public send and on methods, which timestamp events,
 * store them through the DatabaseHelper, hand them to the EventListener and post Messages with
 * Bundles to the UI Handler. mState moves from IDLE to RUNNING and PAUSED, then to STOPPING or
 * straight to STOP, and most entry points check it first; clients reach the instance through the
 * inner binder.
 */
package com.dalralix.zombiesrun2.game;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.ArtefactCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ChaseEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsCollectedEvent;
import com.dalralix.zombiesrun1.orm.models.events.ItemsLostEvent;
import com.dalralix.zombiesrun1.orm.models.events.MissionPausedEvent;
import com.dalralix.zombiesrun1.orm.models.events.NewTrackEvent;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.DebugConstants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingMission;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.engine.ZombieEngine;
import com.dalralix.zombiesrun2.game.managers.announcement.AnnouncementManager;
import com.dalralix.zombiesrun2.game.managers.chase.ChaseManager;
import com.dalralix.zombiesrun2.game.managers.clip.ClipManager;
import com.dalralix.zombiesrun2.game.managers.collect.CollectionManager;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.GrindableMissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.IntervalTrainingMissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.MissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.fml.RaceMissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.fml.RadioMissionManager;
import com.dalralix.zombiesrun2.game.managers.mission.fml.StoryMissionManager;
import com.dalralix.zombiesrun2.game.managers.music.MusicManager;
import com.dalralix.zombiesrun2.game.managers.performance.PerformanceManager;
import com.dalralix.zombiesrun2.game.managers.randompickup.RandomPickupManager;
import com.dalralix.zombiesrun2.game.managers.tracking.BounceManager;
import com.dalralix.zombiesrun2.game.managers.tracking.ConstantDistanceGenerator;
import com.dalralix.zombiesrun2.game.managers.tracking.DistanceUpdateManager;
import com.dalralix.zombiesrun2.game.managers.tracking.GPSManager;
import com.dalralix.zombiesrun2.game.managers.wildzombie.WildZombieManager;
import com.dalralix.zombiesrun2.game.mechanics.ItemLossMechanic;
import com.dalralix.zombiesrun2.utils.number.UnitConverter;
import com.dalralix.zombiesrun2.utils.system.DebugLogger;
import com.dalralix.zombiesrun2.utils.system.PhoneCallListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public class MissionRunService extends Service implements PhoneCallListener {

    /**
     * Id given to startForeground in runInForeground; stopForeground(true) in fullStop removes the
     * notification posted under it.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Period of the engine loop runnable, and also the amount the done-button timer grows on each
     * tick while STOPPING, so both rely on one tick per 1000 ms.
     */
    public static final long TICK_MILLISECONDS = 1000;
    /**
     * Outside a chase, sendGPSUpdate stores a GPS fix only when more than this many milliseconds
     * have passed since the last fix it stored.
     */
    public static final long INTERVAL_BETWEEN_POSITIONS_MILLISEC = 10000;

    /**
     * While STOPPING, the done-button message is sent once the accumulated tick time reaches this
     * value; with 1000 ms ticks that happens on the third tick.
     */
    private static final long DONE_BUTTON_DELAY = 3000; // 3s


    // handler codes
    public static final int UPDATE_TIME = 0;
    /**
     * Message.what codes posted to the UI Handler given to start(); the receiving side tells
     * messages apart by these values, so they must stay distinct.
     */
    public static final int UPDATE_LOCATION = 1;
    public static final int UPDATE_LOG = 2;
    public static final int UPDATE_PAUSE_BUTTON = 3;
    public static final int UPDATE_BOUNCE = 4;
    public static final int ERROR_PLAYLIST = 5;
    public static final int UPDATE_DONE_BUTTON = 6;
    public static final int SHUTDOWN_SERVICE = 7;
    public static final int UPDATE_CONST_SPEED = 8;

    // bundle keys
    public final static String MILLISECONDS_KEY = "milliseconds";
    /**
     * Keys for the Bundles attached to those messages; distances are sent in kilometres and the
     * pace values in seconds per kilometre.
     */
    public final static String LAT_KEY = "lat";
    public final static String LNG_KEY = "lng";
    public final static String DISTANCE_KEY = "distance";
    public final static String PACE_KEY = "pace";
    public final static String STEPS_KEY = "steps";
    public final static String PAUSED_KEY = "paused";
    public final static String NAME_KEY = "name";
    public final static String QUANTITY_KEY = "quantity";
    public final static String HAPPENING_KEY = "happening";
    public final static String HAPPENED_KEY = "happened";
    public final static String DBG_BOUNCE_EST_AVG_SPEED_KEY = "est_avg_speed";

    // service states
    public enum ServiceState { IDLE, STOPPING, STOP, RUNNING, PAUSED }

    // fields
    private static String TAG = "MissionRunService";
    /**
     * The debugDisable flags and debugTestSceneSelection change what start(), stop(), pause() and
     * resume() actually do; the flags named debugLog or DLOG only switch logging on or off.
     */
    private static boolean debugLog = false;
    private static boolean debugLogState = false;
    private static boolean debugLogRecord = false;
    private static boolean debugLogConstantSpeedCallback = false;
    private static boolean DLOG_BOUNCE_CALLBACK = false;
    private static boolean debugLogGPSCallback = false;
    private static boolean debugDisableTracking = false;
    private static boolean debugDisableNotification = false;
    private static boolean debugDisableRandomPickups = false;
    private static boolean debugDisableRandomZombieChases = false;
    private static boolean debugLogChaseEvent = false;
    private static boolean debugLogPlayerSpeedForChase = false;
    private static final boolean debugFrequentDistanceAnnouncements = false;
    private static final int debugDistanceMultiplier = 40;
    private static boolean debugTestSceneSelection = false;
    private static boolean DLOG_STARTING_DECISION = false;

    /**
     * Created in onCreate on the thread that runs the service callbacks; the tick runnable reposts
     * itself here, and fullStop and onDestroy remove it to halt the loop.
     */
    private Handler engineLoopHandler;
    private Handler mHandler;
    private ZombieEngine mEngine;
    private ServiceState mState;

    private EventListener mEventListener;

    // binder
    private IBinder mBinder;

    // mission managers
    private MissionManager mMissionManager;
    /**
     * Rebuilt by loadNextMission for every mission, because each ClipManager is constructed from
     * that mission's asset pack zip file.
     */
    private ClipManager mClipManager;

    // chaser
    private ChaseManager mChaseManager;

    // settings
    private Constants.TRACKING mTrackingMode;
    /**
     * Settings copied from the start() arguments; every tracking method switches on mTrackingMode,
     * so start() must have set it before any of them run.
     */
    private Constants.DIST_ESTIMATION mDistanceEstimationMode;
    private Constants.MISSION_LENGTH mMissionLength;
    private float mStrideLengthMetres;
    private int mPaceConstant;
    private boolean mZombieChases;

    // distance and time estimation modes
    private BounceManager mBounceManager;
    private ConstantDistanceGenerator mConstantDistanceGenerator;
    private GPSManager mGPSManager;
    private PerformanceManager mPerformanceManager;

    // GPS Positions
    private long mGPSLastTime = 0;

    // db
    private DatabaseHelper mDatabaseHelper;

    // current
    private Mission mCurrentMission;
    /**
     * The player, run record and mission record of the active session; createEventOnRecord
     * attaches new events to mCurrentMissionRecord or mCurrentRunRecord, so start() must set them
     * before any manager sends events.
     */
    private Player mCurrentZombieRunPlayer;
    private RunRecord mCurrentRunRecord;
    private MissionRecord mCurrentMissionRecord;

    // tick stuff
    private int mTickCount;

    // handle the playlist
    private Queue<MissionPlaylistItem> mMissionPlaylist;

    // ui instance
    private ZombiesRunMainActivity mMainActivity;

    // starting decision
    private String mUserSpecifiedStartingDecision;

    // store timestamps for when events happen
    private SceneStartedEvent mSceneStartedEvent = null;
    /**
     * Each holds the event that is open between a start call and its matching finish call, with
     * null meaning none is open. A non-null mChaseEvent also blocks tracking pause and clip
     * skipping, and it makes sendGPSUpdate store every fix.
     */
    private MissionPausedEvent mMissionPausedEvent = null;
    private ChaseEvent mChaseEvent = null;

    // done button delay while stopping
    private long mDoneButtonDelayTimer = 0;
    /**
     * Set by stop() for grindable missions so that tick() counts mDoneButtonDelayTimer; it is
     * cleared when the delay elapses, so the done-button message goes out once.
     */
    private boolean mCheckDoneButtonDelayTimer = false;

    // power management
    private PowerManager mPowerManager;
    /**
     * Partial wake lock acquired on every bind and released in fullStop and onDestroy, which keeps
     * the CPU running the tick loop while the screen is off.
     */
    private PowerManager.WakeLock mWakeLock;
    private boolean mServiceBound;

    // prefs
    private SharedPreferences mSharedPref;

    // for resuming missions
    private HashMap<String, String> mPreviousStartingDecisions;

    // workout id for interval training missions
    private int mWorkoutId;

    // phone call stuff
    private boolean mPausedByCall = false;

    /** Constructors and lifecycle callbacks **/

    public MissionRunService() {
        if(debugLog) { Log.i(TAG, "MissionRunService()"); }
    }

    // start
    @Override
    public IBinder onBind(Intent intent) {
        // Acquires the wake lock on each bind, creating it first if onCreate has not. purge() sets
        // mBinder to null, so a bind after purge returns null.
        if (debugLog) {
            Log.i(TAG, "onBind() ");
        }
        if (mWakeLock == null) { createWakeLock(); }
        mWakeLock.acquire();
        return mBinder;
    }

    // life cycle methods
    @Override
    public void onCreate() {
        // Sets up the objects start() depends on and leaves the service IDLE, the only state in
        // which start() does anything.
        if(debugLog) { Log.i(TAG, "onCreate()"); }

        createWakeLock();
        engineLoopHandler = new Handler();
        mBinder = new MissionRunServiceBinder();
        mEngine = new ZombieEngine();
        mMissionPlaylist = new LinkedList<MissionPlaylistItem>(); // populated in start()
        setState(ServiceState.IDLE);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    /**
     * The tick runnable is removed before the engine is purged, so no queued tick reaches a purged
     * engine; the handler and playlist are then dropped.
     */
    @Override
    public void onDestroy () {
        if(debugLog) { Log.i(TAG, "onDestroy()"); }
        releaseWakeLock();
        engineLoopHandler.removeCallbacks(runnable);
        engineLoopHandler = null;
        mEngine.purge();
        mEngine = null;
        mMissionPlaylist = null;
    }



    // power management
    private void createWakeLock(){
        // PARTIAL_WAKE_LOCK keeps the CPU on while the screen may switch off; the lock is tagged
        // with TAG.
        if(debugLog) { Log.i(TAG, "createWakeLock()"); }
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }
    /**
     * Releases only when the lock exists and isHeld() reports true, so both fullStop and onDestroy
     * can call it.
     */
    public void releaseWakeLock(){
        if(debugLog) { Log.i(TAG, "releaseWakeLock()"); }
        if (mWakeLock != null && mWakeLock.isHeld()) { mWakeLock.release(); }
    }


    /**
     * Drops the tracking sources, database helper, player and binder; only the BounceManager is
     * purged itself. Setting mState to null makes tick() skip all its work and makes start()
     * refuse to run, since start() requires IDLE.
     */
    public void purge() {
        if(debugLog) { Log.i(TAG, "purge()"); }
        if(mBounceManager != null) {
            mBounceManager.purge();
        }
        mConstantDistanceGenerator = null;
        mBounceManager = null;
        mGPSManager = null;
        mDatabaseHelper = null;
        mCurrentZombieRunPlayer = null;
        mBinder = null;
        mState = null;

    }

    // bound?
    public void setBound(boolean isBound) { mServiceBound = isBound; }
    /**
     * Set by the UI through setBound; onPhoneRing and onPhoneIdle act only while this is true.
     */
    public boolean isBound() { return mServiceBound; }


    /** getters and setters for state **/

    private void setState(ServiceState newState) {
        // Every state change goes through here so transitions can be logged; the first call, from
        // onCreate, sees a null previous state.
        if(debugLogState) {
            String message;
            if (mState == null) {
                message = "***** setState() (null) --> " + newState.toString() + " ******";
            } else {
                message = "***** setState() " + mState.toString() + " --> " + newState.toString() + " ******";
            }
            Log.i(TAG, message);
        }
        mState = newState;
    }

    /**
     * Null after purge(), otherwise one of the ServiceState values.
     */
    public ServiceState getState() {
        return mState;
    }


    /**
     * Checked by the phone-call callbacks to decide whether a call should pause or resume the run.
     */
    public boolean isPaused() {
        return (mState == ServiceState.PAUSED);
    }

    /**
     * Managers are registered with this engine in start() and loadNextMission.
     */
    public ZombieEngine getEngine() {
        return mEngine;
    }


    /**
     * False until a mission record exists, then the completed flag that setCurrentMissionCompleted
     * writes.
     */
    public boolean isMissionCompleted() {
        return mCurrentMissionRecord == null ? false : mCurrentMissionRecord.getCompleted();
    }

    //
    public Constants.TRACKING getCurrentTrackingMode() {
        return mTrackingMode;
    }
    public Constants.DIST_ESTIMATION getCurrentDistanceEstimationMode() { return mDistanceEstimationMode; }

    // mission
    public MissionRecord getLastMissionRecord() { return mCurrentMissionRecord; }

    // can return null
    public Scene getLastScenePlayed() {
        // Walks back along the chain of MissionRecords linked by getPrevious(), starting with the
        // record before the current one, so the current record's own scenes are not scanned. In
        // each record it keeps the newest SCENESTARTED event whose audio completed. The walk ends
        // at the first record that yields such a scene, at the end of the chain, or at a uuid the
        // database cannot find. The code is looked up in mCurrentMission, so the result is null
        // when no scene was heard or the scene is not part of the current mission.
        Scene s = null;
        MissionRecord mr = mCurrentMissionRecord;
        // Starts at the earliest representable date so that any real scene time counts as more
        // recent.
        Date mostRecentSceneTime = new Date(Long.MIN_VALUE);
        String mostRecentSceneCode = null;
        while(mostRecentSceneCode == null) {
            // find the previous mission record in the chain
            String uuid = mr.getPrevious();
            if(uuid == null) {
                break;
            }
            else {
                mr = MissionRecord.findMissionRecord(uuid, mCurrentZombieRunPlayer, mDatabaseHelper);
                if(mr != null) {
                    for (MissionEvent me : mr.getMissionEvents()) {
                        if (me.getEventType() == Event.EventType.SCENESTARTED) {
                            SceneStartedEvent sse = (SceneStartedEvent) Event.upgrade(me);
                            boolean heard = sse.getAudioCompleted();
                            if (heard) {
                                Date sceneTime = sse.getTime();
                                // Example: scenes heard at times t1 < t2 in the same record leave
                                // the code of the t2 scene, and the outer loop then stops because
                                // a code was found.
                                if (sceneTime.after(mostRecentSceneTime)) {
                                    mostRecentSceneCode = sse.getCode();
                                    mostRecentSceneTime = sse.getTime();
                                }
                            }
                        }
                    }
                }
                else {
                    break;
                }
            }
        }
        if(mostRecentSceneCode != null) {
            s = mCurrentMission.findScene(mostRecentSceneCode);
        }
        return s;
    }

    // Walks back through DB scanning for played scenes in previous missions
    // returns null if no previous scenes have been played (i.e. first mission of run)
    protected ArrayList<String> getSceneCodesPlayedPreviously() {
        // Null means the current record has no predecessor; an empty list means predecessors exist
        // but none recorded a heard scene. Codes are collected newest record first, in each
        // record's event order, and the same code can appear more than once. Unlike the other
        // walkers, the lookup here does not pass the player.
        ArrayList<String> result = null;

        String prevUUID = getLastMissionRecord().getPrevious();

        if(prevUUID != null) {
            MissionRecord mr = MissionRecord.findMissionRecord(prevUUID, mDatabaseHelper);

            ArrayList<String> playedSceneCodesList = new ArrayList<String>();

            while(mr != null) {

                // get the scenes played for this missionrecord
                for (MissionEvent me : mr.getMissionEvents()) {
                    if (me.getEventType() == Event.EventType.SCENESTARTED) {
                        SceneStartedEvent sse = (SceneStartedEvent) Event.upgrade(me);
                        boolean heard = sse.getAudioCompleted();
                        if (heard) {
                            String sceneCode = sse.getCode();
                            playedSceneCodesList.add(sceneCode);
                        }
                    }
                }

                // keep moving backwards through crumb trail
                String prev = mr.getPrevious();
                if(prev != null) {
                    mr = MissionRecord.findMissionRecord(prev, mDatabaseHelper);
                }
                else {
                    mr = null;
                }

            }

            result = playedSceneCodesList;
        }

        return result;
    }

    //
    public ArrayList<String> getAllPlayedSceneCodes() {
        // Same backward walk as above, but it returns an empty list when there is no predecessor,
        // and it stops and logs an error when a linked uuid is missing from the database. Scenes
        // whose audio did not complete are logged at debug level even when debugThis is false.
        if(debugLog) { Log.i(TAG, "getAllPlayedSceneCodes()"); }

        boolean debugThis = false;

        ArrayList<String> playedSceneCodeList = new ArrayList<String>();

        MissionRecord mr = mCurrentMissionRecord;
        while(mr.getPrevious() != null) {
            String uuid = mr.getPrevious();
            mr = MissionRecord.findMissionRecord(uuid, mCurrentZombieRunPlayer, mDatabaseHelper);
            if(mr == null) {
                Log.e(TAG, "Yowzers, we couldn't find the MissionRecord in the DB, with uuid " + uuid);
                break;
            }

            if(debugThis) { Log.d(TAG, "Inspecting " + mr.getMissionCode()); }

            for(MissionEvent me : mr.getMissionEvents()) {
                if(me.getEventType() == Event.EventType.SCENESTARTED) {
                    SceneStartedEvent sse = (SceneStartedEvent) Event.upgrade(me);
                    String sceneCode = sse.getCode();
                    boolean heard = sse.getAudioCompleted();
                    if(heard) {
                        playedSceneCodeList.add(sceneCode);
                        if(debugThis) { Log.d(TAG, "	 AudioCompleted: Played Scene " + sceneCode); }
                    }
                    else {
                        Log.d(TAG, "	 NOT AudioCompleted: Did NOT Play Scene " + sceneCode);
                    }
                }
            }
        }

        return playedSceneCodeList;
    }

    /**
     * Delegates to MissionRecord for the current player and the given mission code.
     */
    public String getLastScenePlayed(String missionCode) {
        return MissionRecord.getLastScenePlayed(mCurrentZombieRunPlayer, missionCode, mDatabaseHelper);
    }

    // gps pos
    private void createGPSPosition(GPSPosition gpsPosition) {
        // Inserts one GPS row; storeGPSPositionOnDB links it to the run record first.
        if(debugLogGPSCallback) { Log.i(TAG, "createGPSPosition()"); }
        mDatabaseHelper.getGpsPositionDao().create(gpsPosition);
    }

    // run record
    private void createRunRecord(Date time) {
        // Builds the run record from the start time, stores it and passes it to the FML engine. It
        // must run before loadNextMission, because every mission record and the airdrop drop
        // position are written against mCurrentRunRecord.
        if(debugLogRecord) { Log.i(TAG, "Creating RunRecord..."); }

        mCurrentRunRecord = new com.dalralix.zombiesrun1.orm.models.RunRecord(time, null, 0, 0, false);
        mCurrentRunRecord.setPlayer(mCurrentZombieRunPlayer);
        mDatabaseHelper.getRunRecordDao().create(mCurrentRunRecord);
        ZombiesRunMainActivity.getFMLEngine().configureForRun(mCurrentRunRecord, mDatabaseHelper);
    }
    public com.dalralix.zombiesrun1.orm.models.RunRecord getRunRecord() {
        return mCurrentRunRecord;
    }

    // mission record
    private void createMissionRecord(Date time, Mission mission, RunRecord runRecord, boolean isResuming) {
        // Builds the new record. When resuming, it links the record to the most recent record of
        // the same mission that is still IN_PROGRESS, and adopts that record's decision if the
        // user picked none for this run. The record is then stored and given to the FML engine,
        // followed by the map of starting decisions with this mission's entry added or replaced.
        if(debugLogRecord) { Log.i(TAG, "Creating MissionRecord..."); }

        // the new mission record
        mCurrentMissionRecord = new MissionRecord(false, mission.getCode(), time);

        if(debugLogRecord) { Log.i(TAG, "\t assigning RunRecord to MissionRecord"); }
        mCurrentMissionRecord.setRunRecord(runRecord);

        String startingDecision = mUserSpecifiedStartingDecision;
        String uuid = null;

        // A mission that is not resuming keeps uuid null, so its record starts a new chain with no
        // predecessor.
        if(isResuming) {
            if(debugLogRecord) { Log.i(TAG, "\t We are resuming, find last mission record and it's progress."); }

            // find the most recent mission record of the same mission code and its progress
            MissionRecord previous = MissionRecord.getMostRecentMissionRecord(mCurrentZombieRunPlayer, mCurrentMission.getCode(), mDatabaseHelper);
            MissionRecord.MissionProgress recentProgress = MissionRecord.getMostRecentProgress(mCurrentZombieRunPlayer, mCurrentMission.getCode(), mDatabaseHelper);

            if(previous != null && recentProgress == MissionRecord.MissionProgress.IN_PROGRESS) {

                // fixUuid runs before the uuid is read, because the new record stores that uuid as
                // its predecessor and the scene walkers follow it back.
                previous.fixUuid(mDatabaseHelper);
                uuid = previous.getUuid();

                if(debugLog) { Log.i(TAG, "\t Found last MissionRecordUUID IN_PROGRESS -> " + uuid); }

                // we didn't select a starting decision at the beginning of this run for this mission
                if(startingDecision == null) {
                    if(DLOG_STARTING_DECISION) { Log.w(TAG, "RESUMING! load up previous starting decision."); }

                    // load this in from the previous mr
                    if(previous != null) {
                        startingDecision = previous.getDecision();
                    }
                }
            }
            else {

                // ERROR
                String recentProgressText = "null";
                if(recentProgress != null) {
                    recentProgressText = recentProgress.toString();
                }
                String message = "ERROR! We attempted to resume but failed to find any lastMissionRecord or a lastMissionRecord that is IN_PROGRESS. \n Data { MissionCode= " + mCurrentMission.getCode() + ", resume= " + isResuming + ", missionProgress= " + recentProgressText;
                if(previous == null) {
                    message += ", lastMissionRecord= null }";
                }
                else {
                    message += ", lastMissionRecord != null }";
                }
                Log.e(TAG, message);
                // Returns after logging; the linking, the insert and the FML configuration below
                // do not run for this mission.
                return;
            }

        }

        if(uuid != null) {
            if(debugLogRecord) { Log.i(TAG, "Link this new mission record to the last mission record"); }
            mCurrentMissionRecord.setPrevious(uuid);
        }

        mCurrentMissionRecord.setDecision(startingDecision);

        if(debugLogRecord) { Log.i(TAG, "Writing MissionRecord to DB"); }
        mDatabaseHelper.getMissionRecordDao().create(mCurrentMissionRecord);
        ZombiesRunMainActivity.getFMLEngine().configureForMission(mCurrentMissionRecord, mDatabaseHelper);

        // Copies mPreviousStartingDecisions so that adding this mission's entry leaves the map
        // passed into start() unchanged. Example: {A: left} with mission B deciding right gives
        // {A: left, B: right}; a null decision leaves the copy as it was.
        HashMap<String, String> decisionsHash = new HashMap<String, String>(mPreviousStartingDecisions);
        if(startingDecision != null) {
            decisionsHash.put(mission.getCode(), startingDecision);
        }
        ZombiesRunMainActivity.getFMLEngine().configureForStartingDecision(decisionsHash);
    }





    /** miscellaneous getters and setters **/

    public Date getNowDate() {

        Date time = new Date();

        // round down to the nearest second
        long now = time.getTime();
        // Example: 1234567 ms becomes 1234000 ms, since integer division by 1000 drops the
        // milliseconds.
        time.setTime((now  / 1000) * 1000);

        if(debugLog) { Log.d(TAG, "Now time is " + time.getTime()); }

        return time;
    }

    /**
     * Passed to the BounceManager when bounce tracking is set up.
     */
    public float getStrideLength() {
        return mStrideLengthMetres;
    }

    /**
     * The pace set in start(); constant tracking turns it into a speed and sendConstantSpeedUpdate
     * reports it as the pace.
     */
    public int getPace() {
        return mPaceConstant;
    }


    // manage the mission playlist

    // Returns the oldest element in the queue or null if the queue is empty.
    public MissionPlaylistItem getNextMissionItem() {
        // Removes the head item; loadNextMission treats a null from an empty queue as no more
        // missions.
        return mMissionPlaylist.poll();
    }

    // peek doesn't remove item from queue
    public MissionPlaylistItem peekNextMissionItem() {
        // Same head item as getNextMissionItem, but the queue is left unchanged.
        return mMissionPlaylist.peek();
    }

    //
    public MissionRecord.MissionProgress getMissionRecentProgress(String missionCode) {
        // Delegates to MissionRecord for the current player, so start() must have set the player
        // and database helper.
        return MissionRecord.getMostRecentProgress(mCurrentZombieRunPlayer, missionCode, mDatabaseHelper);
    }

    // return a new missionmanager for the mission - used when loading next mission, or resuming
    public MissionManager createMissionManagerForMission(Mission mission, boolean isResuming) {
        // Chooses the manager from the mission type, and any type not listed gets a
        // StoryMissionManager. Only the radio, race and story managers receive isResuming; the
        // grindable, airdrop and interval managers are built without it.
        if(debugLog) { Log.i(TAG, "createMissionManagerForMission() " + mission.getCode() + ", resume? " + isResuming); }
        MissionManager currentMissionManager;

        if(mission.getMissionType() == Mission.TYPE_AMBIENT) {
            if(debugLog) { Log.i(TAG, "\t new RadioMissionManager()"); }
            currentMissionManager = new RadioMissionManager(this, mission, isResuming);
        }
        else if(mission.getMissionType() == Mission.TYPE_RACE) {
            if(debugLog) { Log.i(TAG, "\t new RaceMissionManager()"); }
            currentMissionManager = new RaceMissionManager(this, mission, isResuming);
        }
        else if(mission.getMissionType() == Mission.TYPE_GRINDABLE) {
            if(debugLog) { Log.i(TAG, "\t new GrindableMissionManager()"); }
            currentMissionManager = new GrindableMissionManager(this, mission);
        }
        else if(mission.getMissionType() == Mission.TYPE_AIRDROP) {
            if(debugLog) { Log.i(TAG, "\t new AirdropMissionManager()"); }

            boolean isThereAndBackAgain;
            // Any stored trip mode other than the ONE_WAY name gives a there-and-back airdrop; a
            // missing preference falls back to the ONE_WAY name and so gives a one-way trip.
            String tripMode = mSharedPref.getString("airdrop_returning", Constants.AIRDROP_MODE.ONE_WAY.getName());
            if(Constants.AIRDROP_MODE.ONE_WAY.getName().equals(tripMode)) {
                isThereAndBackAgain = false;
            }
            else {
                isThereAndBackAgain = true;
            }

            // Both points are read from float preferences with 0 as the default; loadNextMission
            // reads the same target keys when it stores the drop position on the run record.
            LatLng originPosition = new LatLng(mSharedPref.getFloat("aidrop_origin_lat", 0), mSharedPref.getFloat("airdrop_origin_lon", 0));
            LatLng targetPosition = new LatLng(mSharedPref.getFloat("aidrop_target_lat", 0), mSharedPref.getFloat("airdrop_target_lon", 0));

            currentMissionManager = new AirdropMissionManager(this, mission, originPosition, targetPosition, isThereAndBackAgain);
        }
        else if(mission.getMissionType() == Mission.TYPE_INTERVAL) {
            if(debugLog) { Log.i(TAG, "\t new IntervalMissionManager() TBC"); }

            // load in the workout for this mission
            IntervalTrainingWorkout chosenWorkout = mCurrentZombieRunPlayer.findWorkout(mWorkoutId);
            if(chosenWorkout != null) {
                Log.d(TAG, "chosen workout " + chosenWorkout.toString());
            }
            else {
                Log.d(TAG, "chosen workout NULL");
            }
            // A TYPE_INTERVAL mission that is not an IntervalTrainingMission throws a
            // RuntimeException, which propagates through loadNextMission up to its caller.
            if (mission instanceof IntervalTrainingMission) {
                currentMissionManager = new IntervalTrainingMissionManager(this, (IntervalTrainingMission) mission, chosenWorkout);
            } else {
                throw new RuntimeException(TAG + "createMissionManagerForMission() >> You are trying to create an IntervalTrainingMissionManager with a non IntervalTraining mission");
            }
        }
        else {
            if(debugLog) { Log.i(TAG, "\t new StoryMissionManager()"); }
            currentMissionManager = new StoryMissionManager(this, mission, isResuming);
        }

        return currentMissionManager;
    }

    //
    public boolean loadNextMission(Date time) {
        // Takes the next queued item and returns false when the queue is empty or MissionProvider
        // does not know its code; the item is consumed either way. Otherwise it sets the current
        // mission, writes its mission record and swaps in a new ClipManager and MissionManager.
        if (debugLog) {
            Log.i(TAG, "loadNextMission()");
        }

        boolean didLoadMission = false;

        // get the mission code to use for the next missionmanager from the playlist
        MissionPlaylistItem mpi = getNextMissionItem();
        if (mpi != null) {

            if (debugLog) {
                Log.d(TAG, "We got a mission playlist item...");
            }

            String missionCode = mpi.getMissionCode();
            boolean isResuming = false;
            // Any non-null scene code marks a resume. Example: a playlist entry {M1: null} plays
            // M1 fresh, while {M1: S3} resumes it.
            if (mpi.getLastPlayedSceneCode() != null) {
                isResuming = true;
            }
            Mission m = MissionProvider.INSTANCE.findMission(missionCode);
            if (m != null) {

                if (debugLog) {
                    Log.d(TAG, "We got mission from mission playlist item -> " + missionCode + ", resume? " + isResuming);
                }

                // Set before createMissionRecord, which reads mCurrentMission's code to find the
                // record to resume.
                mCurrentMission = m;

                if(mCurrentMission.getMissionType() == Mission.TYPE_AIRDROP) {
                    // for airdrops, we sort out the location of the dropped items here
                    float drop_lat = mSharedPref.getFloat("aidrop_target_lat", 0);
                    float drop_lon = mSharedPref.getFloat("airdrop_target_lon", 0);
                    // The drop point is stored on the run record as text and written at once, for
                    // example 51.5f becomes "51.5".
                    mCurrentRunRecord.setDrop_lat(String.valueOf(drop_lat));
                    mCurrentRunRecord.setDrop_long(String.valueOf(drop_lon));
                    mDatabaseHelper.getRunRecordDao().update(mCurrentRunRecord);
                }

                // create a new mission record for this mission
                createMissionRecord(time, mCurrentMission, mCurrentRunRecord, isResuming);

                // make sure relationships exist for the run record
                mDatabaseHelper.getRunRecordDao().refresh(mCurrentRunRecord);

                // either create a clip manager for this mission, or replace the existing one
                if (mClipManager == null) {
                    if (debugLog) {
                        Log.d(TAG, "Creating ClipManager for the first time");
                    }
                    // The first mission registers the ClipManager directly; later missions go
                    // through the replacement branch below.
                    mClipManager = new ClipManager(ZombiesRunMainActivity.getAudioFocusHelper(), m.getAssetPack().getZipFile());
                    mEngine.registerManager(mClipManager);
                }
                else {

                    ClipManager clipManagerToReplace = mClipManager;
                    ClipManager aNewClipManager = new ClipManager(ZombiesRunMainActivity.getAudioFocusHelper(), m.getAssetPack().getZipFile());
                    // When the engine reports no replacement, the old ClipManager stays registered
                    // and in mClipManager and the newly built one is dropped. The old manager is
                    // stopped and purged only after the engine has let it go.
                    boolean wasClipManagerReplaced = mEngine.replaceManager(clipManagerToReplace, aNewClipManager);
                    if(wasClipManagerReplaced) {
                        if(debugLog) { Log.i(TAG, "ClipManager replaced in ZE2... hurrah!"); }
                        clipManagerToReplace.stop();
                        clipManagerToReplace.purge();
                        mClipManager = aNewClipManager;
                    }
                }


                // as it happens grindablemission always starts fresh
                MissionManager aNewMissionManager = createMissionManagerForMission(m, isResuming);

                if (mMissionManager == null) {
                    if (debugLog) {
                        Log.d(TAG, "Creating MissionManager for the first time");
                    }
                    // register the new mission manager for this mission

                    mMissionManager = aNewMissionManager;
                    mEngine.registerManager(mMissionManager);
                }
                else {
                    MissionManager missionManagerToReplace = mMissionManager;
                    // Same rule as the ClipManager swap: a refused replacement keeps the old
                    // mission manager, and the old one is stopped and purged only after a
                    // successful swap.
                    boolean wasMissionManagerReplaced = mEngine.replaceManager(missionManagerToReplace, aNewMissionManager);
                    if(wasMissionManagerReplaced) {
                        if(debugLog) { Log.i(TAG, "MissionManager replaced in ZE2... hurrah!"); }
                        missionManagerToReplace.stop();
                        missionManagerToReplace.purge();
                        mMissionManager = aNewMissionManager;
                    }
                }

                // True once the mission and its record are set up, even if the engine refused
                // either manager replacement.
                didLoadMission = true;

            }

        }

        return didLoadMission;
    }





    /** start() **/
    // Gets tracking running, registers managers, creates the run record and loads the first mission
    public void start(Handler handler, EventListener missionEventListener, LinkedHashMap<String, String> missionPlayList, int musicPlaylistId, boolean shuffleMusic, boolean zombieChases, Constants.TRACKING trackingMode, Constants.MISSION_LENGTH missionLength, boolean itemAnnounces, boolean distanceAnnounces, Constants.DIST_ESTIMATION distanceEstimationMode, float strideLengthMetres, int paceConstant, HashMap<String, String> previousStartingDecisions, String startingDecision, int workoutId, ZombiesRunMainActivity mainActivity) {

        // Runs only in IDLE, so a second call while running or after stopping changes nothing. The
        // order is tracking set-up, manager registration, run record, then the first mission. The
        // engine, tick loop, tracking and notification start only after that mission loads.
        if(debugLog) { Log.i(TAG, "start()"); }

        if(mState == ServiceState.IDLE) {

            // send messages to live ui instance
            mHandler = handler;

            // send messages to store
            mEventListener = missionEventListener;

            // important settings
            mTrackingMode = trackingMode;
            mZombieChases = zombieChases;
            mMissionLength = missionLength;
            mDistanceEstimationMode = distanceEstimationMode;
            mStrideLengthMetres = strideLengthMetres;
            mPaceConstant = paceConstant;

            // get the connection to the database
            mMainActivity = mainActivity;
            mDatabaseHelper = mMainActivity.getDatabaseHelper();

            // get the player
            mCurrentZombieRunPlayer = mDatabaseHelper.getCurrentPlayer(mMainActivity);

            // store the starting decision chosen by the user
            mUserSpecifiedStartingDecision = startingDecision;

            // get <mission, decision> pairs for previous missions (for replaying)
            mPreviousStartingDecisions = previousStartingDecisions;

            // workout id for interval training missions
            mWorkoutId = workoutId;
            Log.d(TAG, "workoutId " + workoutId);

            // assemble the playlist
            if(mMissionPlaylist == null) {
                mMissionPlaylist = new LinkedList<MissionPlaylistItem>();
            }
            // Rebuilt from scratch, with items in the LinkedHashMap's iteration order; each value
            // is the scene to resume from, or null.
            mMissionPlaylist.clear();
            Log.w(TAG, "Creating to MissionPlaylist");
            for (Map.Entry<String, String> entry : missionPlayList.entrySet()) {
                String missionCode = entry.getKey();
                String sceneCode = entry.getValue();
                MissionPlaylistItem mpi = new MissionPlaylistItem(missionCode, sceneCode);
                mMissionPlaylist.add(mpi);
                Log.d(TAG, "\t Added " + mpi.toString());
            }

            // The source is created here but started only after the engine runs, so distance
            // callbacks, which write to mCurrentRunRecord, begin only once that record exists.
            if(!debugDisableTracking) {
                // initialise the tracking mode (we start this later)
                trackingInitialise();
            }

            if(debugLog) { Log.i(TAG, "Create and register managers with engine"); }
            mEngine.registerManager(new MusicManager(mMainActivity, this, musicPlaylistId, shuffleMusic, mMissionLength));
            mEngine.registerManager(new AnnouncementManager(ZombiesRunMainActivity.getAudioFocusHelper()));
            mEngine.registerManager(new CollectionManager(this, itemAnnounces));

            mPerformanceManager = new PerformanceManager(this, distanceAnnounces);
            String distanceUnits = mSharedPref.getString("distanceUnits", "kilometres");
            // The "distanceUnits" preference, "kilometres" when unset, is turned into an ordinal
            // and used to pick the DISTANCE_UNITS value for distance announcements.
            int distanceUnitOrdinal = Constants.getDistanceUnitOrdinal(distanceUnits);
            mPerformanceManager.setDistanceUnits(Constants.DISTANCE_UNITS.values()[distanceUnitOrdinal]);
            mEngine.registerManager(mPerformanceManager);

            if(!debugDisableRandomPickups) {
                mEngine.registerManager(new RandomPickupManager());
            }

            //
            if(!debugDisableRandomZombieChases && mZombieChases) {
                mEngine.registerManager(new WildZombieManager(this));
            }

            // The ChaseManager is also kept in mChaseManager, where tick() reads the player's
            // speed for logging.
            if(mZombieChases) {
                // debug stats
                if(DebugConstants.DLOG_CHASE_STATS_TO_FILE) {
                    DebugLogger.initialise();
                }
                mChaseManager = new ChaseManager(ZombiesRunMainActivity.getAudioFocusHelper(), this);
                mEngine.registerManager(mChaseManager);
            }

            // This is the start time associated with the RunRecord and MissionRecord
            Date startTime = getNowDate();
            createRunRecord(startTime);

            // Set the living base timestamp if it's 0
            updateLivingBaseTimestamp();

            // Must follow createRunRecord, because createMissionRecord links the new mission
            // record to mCurrentRunRecord.
            boolean didLoadMission = loadNextMission(startTime);

            if(didLoadMission) {

                // On this path the engine, tick loop and tracking never start, and the state stays
                // IDLE.
                if(debugTestSceneSelection) {
                    Log.w(TAG, "DEBUG TEST SCENE SELECTION");
                    mMissionManager.debugTestSceneSelection();
                }
                else {
                    // start the engine
                    mEngine.start();

                    // kick off the engine loop by posting our run() request to the engineHandler
                    if(debugLog) { Log.i(TAG, "executing handler.postDelayed()"); }
                    // The first tick comes one TICK_MILLISECONDS after this post; the runnable
                    // then reschedules itself.
                    engineLoopHandler.postDelayed(runnable, TICK_MILLISECONDS);

                    setState(ServiceState.RUNNING);

                    // start the tracking mode
                    if(!debugDisableTracking) {
                        trackingStart();
                    }

                    if(!debugDisableNotification) {
                        // runInForeground reads the current mission's name, so it has to follow a
                        // successful loadNextMission.
                        runInForeground();
                    }
                }


            }
            else {
                // Nothing is started here and the state stays IDLE.
                Log.e(TAG, "What the?! Failed to loadNextMission... but that's the first mission!");
            }

        }

    }

    /**
     * Ignored once the state is STOPPING or STOP. It stops tracking, stamps the run's end, writes
     * the run record and player, refreshes the cached records and updates the main activity's
     * copy. A grindable mission then waits in STOPPING for its success scene, and a later fullStop
     * call ends it; any other mission ends at once.
     */
    public void stop() {
        if(debugLog) { Log.i(TAG, "stop() " + mState.toString()); }

        // if we've already begun to stop, let's not bother
        if(mState != ServiceState.STOP && mState != ServiceState.STOPPING) {

            if(debugLog) { Log.i(TAG, "begin stopping..."); }

            // shut down the tracking mode
            if(!debugDisableTracking) {
                trackingStop();
            }

            // set stopped time on run record
            Date finishTime = new Date();
            if(mCurrentRunRecord != null) {
                if(debugLogRecord) { Log.i(TAG, "Setting end of RunRecord..."); }

                mCurrentRunRecord.setEnded(finishTime);
            }

            // write all this tracking data to the database
            // run record
            mDatabaseHelper.getRunRecordDao().update(mCurrentRunRecord);

            // player
            mCurrentZombieRunPlayer.markPlayerUpdated(mDatabaseHelper);

            // force the db to update its cached records
            mDatabaseHelper.getRunRecordDao().refresh(mCurrentRunRecord);
            mDatabaseHelper.getMissionRecordDao().refresh(mCurrentMissionRecord);

            // the mainactivity caches the runrecords data
            mMainActivity.updateCachedRunInfo(mCurrentRunRecord);

            // grindable missions don't wrap up immediately, we wait around until the success scene is played
            if(mMissionManager instanceof GrindableMissionManager) {
                // Resets the counter so the done-button delay in tick() counts from this moment.
                mDoneButtonDelayTimer = 0;
                mCheckDoneButtonDelayTimer = true;
                setState(ServiceState.STOPPING);
                ((GrindableMissionManager) mMissionManager).playSuccessScene();
            }
            else {
                if(debugLog) { Log.d(TAG, "non Grindable mission"); }
                // non grindable mission must stop instantly
                fullStop();
            }
        }
    }

    /**
     * Leaves the foreground, cancels the pending tick, stops the engine, sets STOP, releases the
     * wake lock and sends SHUTDOWN_SERVICE to the UI. The tick runnable is removed before the
     * engine stops, so no further tick reaches a stopped engine.
     */
    public void fullStop() {
        if(debugLog) { Log.i(TAG, "fullStop()"); }

        // Remove this service's foreground status, which means allowing it to be killed if more memory is needed.
        stopForeground(true);

        // Remove any runnables that haven't been executed yet (so engine is no longer updated)
        engineLoopHandler.removeCallbacks(runnable);

        // stop the engine
        mEngine.stop();

        // set the service state to completed
        setState(ServiceState.STOP);

        // release the wake lock
        releaseWakeLock();

        if(debugLog) { Log.i(TAG, "stop successful"); }

        sendShutdownMessage();

    }

    // stop the engine (pauses timers etc.)
    public void pause() {
        if(debugLog) { Log.i(TAG, "pause()"); }
        // A repeat pause, or one while stopping or stopped, is filtered. Any other state goes on
        // to pause the engine and records a MissionPausedEvent.
        if(getState() != ServiceState.PAUSED && getState() != ServiceState.STOPPING && getState() != ServiceState.STOP) {
            if(debugLog) { Log.i(TAG, "\t not paused, so pausing now..."); }
            mEngine.pause();
            setState(ServiceState.PAUSED);

            // create a Pause event on the MissionRecord
            if(debugLog) { Log.i(TAG, "\t new MissionPausedEvent"); }
            sendMissionPausedEvent();

            // sendPauseUpdate reads mState, so it must come after setState; here it sends paused
            // as true.
            sendPauseUpdate();

            // if currently not in chase, pause tracking. No sense letting them cheat, running away from a chase whilst paused

            if(!debugDisableTracking) {

                // A chase in progress keeps tracking running, and resume() then finds tracking not
                // paused and leaves it alone.
                if (mChaseEvent == null) {
                    trackingPause();
                } else {
                    if(debugLog) { Log.i(TAG,"\t Sorry can't pause tracking here... we're in a chase"); }
                }
            }
        }
    }

    // start the engine running again
    public void resume() {
        // Acts only from PAUSED. Tracking is resumed only if the source reports itself paused, and
        // onMissionResumed closes the open MissionPausedEvent.
        if(debugLog) { Log.i(TAG, "resume()"); }
        if(mState == ServiceState.PAUSED) {

            mEngine.resume();
            setState(ServiceState.RUNNING);
            // The state is already RUNNING, so this sends paused as false.
            sendPauseUpdate();

            // resume tracking if it was paused
            if(!debugDisableTracking) {
                if(isTrackingPaused()) {
                    if(debugLog) { Log.i(TAG, "\t resume tracking"); }
                    trackingResume();
                }
            }

            // wrap up the MissionPausedEvent
            if(debugLog) { Log.i(TAG, "\t update the MissionPausedEvent"); }
            onMissionResumed();
        }
    }


    // Engine onTick
    public void tick() {

        // Does nothing while mState is null, as after purge(). The engine gets a tick in every
        // other state, including PAUSED and STOPPING.
        if(mState != null) {

            // all registered time dependant managers get onTick called on them
            long deltaTickInSeconds = 1;
            // The delta is fixed at one second to match TICK_MILLISECONDS; the runnable corrects
            // for drift so real calls stay close to that rate.
            mEngine.onTick(deltaTickInSeconds);

            // state specific tick handling
            switch(mState) {
                case RUNNING:

                    sendTimeUpdate();

                    // Constant tracking advances only on RUNNING ticks, so a paused run adds no
                    // distance from here.
                    if (mConstantDistanceGenerator != null) {
                        mConstantDistanceGenerator.tick();
                    }
                    break;

                case STOPPING:

                    // to stop danger of quitting a mission prematurely, disable the Done Button UI for a certain time
                    if(mCheckDoneButtonDelayTimer && mMissionManager instanceof GrindableMissionManager) {
                        // Example: three STOPPING ticks give 1000, 2000 and 3000 ms; at 3000 the
                        // counter resets, checking stops and UPDATE_DONE_BUTTON is sent once.
                        mDoneButtonDelayTimer += TICK_MILLISECONDS;
                        Log.w(TAG, "	 >> Done button delay: " + mDoneButtonDelayTimer);
                        if(mDoneButtonDelayTimer >= DONE_BUTTON_DELAY) {
                            mDoneButtonDelayTimer = 0;
                            mCheckDoneButtonDelayTimer = false;
                            sendDoneButtonUpdate();
                        }
                    }

                    // done!
                    break;

                default:
                    if(debugLog) { Log.i(TAG, "ignoring tick on unhanled state " + mState); }
                    break;
            }

            // force update DB periodically
            mTickCount++;
            // mTickCount grows on every tick in every handled state, so the run's end time is
            // written on ticks 30, 60, 90 and so on, about every 30 seconds, even while paused.
            if(mTickCount % 30 == 0) {

                Date time = new Date();

                // write run record to db
                mCurrentRunRecord.setEnded(time);
                mDatabaseHelper.getRunRecordDao().update(mCurrentRunRecord);
            }

            // for debug speed comparision
            if(debugLogPlayerSpeedForChase && mTickCount % 5 == 0 && mZombieChases && mChaseManager != null) {
                float speed = mChaseManager.getLastKnownPlayerSpeed();
                Log.w(TAG, "ChaseManager says playerspeed is " + speed + "m/s");
            }

        } // if(mState != null)

    }

    // Handler TO UI INSTANCE
    // send a message back to the mainactivity to update the ui

    private void sendPlaylistError() {
        if(debugLog) { Log.i(TAG, "sendPlaylistError()"); }
        // The bundle is empty; the message code alone signals the playlist error.
        Message msg = mHandler.obtainMessage();
        msg.what = ERROR_PLAYLIST;
        Bundle b = new Bundle();
        msg.setData(b);
        msg.sendToTarget();
    }

    private void sendShutdownMessage() {
        if(debugLog) { Log.i(TAG, "sendShutdownMessage()"); }
        // Sent by fullStop as its last step, after the state is already STOP.
        Message msg = mHandler.obtainMessage();
        msg.what = SHUTDOWN_SERVICE;
        Bundle b = new Bundle();
        msg.setData(b);
        msg.sendToTarget();
    }

    private void sendTimeUpdate() {
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_TIME;
        Bundle b = new Bundle();
        // The engine's wall clock is multiplied by 1000 to fill the milliseconds key.
        b.putLong(MILLISECONDS_KEY, mEngine.getWallClock() * 1000L);
        msg.setData(b);
        msg.sendToTarget();
    }

    private void sendPauseUpdate() {
        if(debugLog) { Log.i(TAG, "sendPauseUpdate()"); }
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_PAUSE_BUTTON;
        Bundle b = new Bundle();
        b.putBoolean(PAUSED_KEY, (mState == ServiceState.PAUSED) ? true : false);
        msg.setData(b);
        msg.sendToTarget();
    }

    private void sendDoneButtonUpdate() {
        if(debugLog) { Log.i(TAG, "sendDoneButtonUpdate()"); }
        // No bundle; the code alone tells the UI the done button may be enabled.
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_DONE_BUTTON;
        msg.sendToTarget();
    }


    // tell the UI that the log changed
    public void sendChaseEventUpdate() {
        // Only asks the UI to redraw the event log; nothing is stored here.
        if(debugLog) { Log.i(TAG, "sendChaseEventUpdate()"); }
        sendUpdateLogMessage();
    }

    // Helper Method
    // make a call from a service back to the main activity
    public void runOnUiThread(Runnable task) {
        // Needs mMainActivity, which start() sets.
        mMainActivity.runOnUiThread(task);
    }

    // Chasing
    public DistanceUpdateManager getDistanceUpdateManager() {

        // Returns the source for the current mode; it is null for NONE, or for a mode whose source
        // trackingInitialise has not created.
        DistanceUpdateManager dum = null;
        switch(mTrackingMode) {
            case BOUNCE:
                dum = mBounceManager;
                break;

            case GPS:
                dum = mGPSManager;
                break;

            case CONSTANT:
                dum = mConstantDistanceGenerator;
                break;

            case NONE:
                break;

            default:
                break;
        }
        return dum;
    }

    // Tracking
    public void trackingInitialise() {

        // Creates one source for the chosen mode and attaches this service to it. GPS mode reuses
        // the GPSManager held by ZombiesRunMainActivity instead of creating one.
        if (debugLog) {
            Log.i(TAG, "trackingInitialise() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }

        // create the tracking mechanism
        switch(mTrackingMode) {

            case NONE:
                break;

            case BOUNCE:
                Log.d(TAG, "Creating BounceManager");
                mBounceManager = new BounceManager(mMainActivity);
                mBounceManager.setStrideLength(getStrideLength());
                mBounceManager.attachMissionRunService(this);
                break;

            case GPS:
                Log.d(TAG, "Creating GPSManager");
                mGPSManager = ZombiesRunMainActivity.getGPSManager();
                mGPSManager.attachMissionRunService(this);
                break;

            case CONSTANT:
                if(debugLog) { Log.i(TAG, "\t initialising ConstantDistanceGenerator()"); }
                // Constant mode turns the fixed pace from start() into a speed for the generator.
                float speedMetresPerSec = UnitConverter.INSTANCE.secPerKmToMetresPerSec(mPaceConstant);
                if(debugLog) { Log.w(TAG, "\t Pace " + mPaceConstant + " sec per km -> Speed " + speedMetresPerSec + "m per sec"); }
                mConstantDistanceGenerator = new ConstantDistanceGenerator(speedMetresPerSec);
                mConstantDistanceGenerator.attachMissionRunService(this);
                break;

            default:
                Log.e(TAG, ".startMission(): this.mTrackingMode is " + mTrackingMode + "... NOT POSSIBLE!");
                break;
        }
    }

    /**
     * Has no null checks, so trackingInitialise must have created the source for the same mode;
     * start() runs both under the same debugDisableTracking flag.
     */
    public void trackingStart() {
        if (debugLog) {
            Log.i(TAG, "trackingStart() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }

        switch (mTrackingMode) {

            case NONE:
                break;

            case BOUNCE:
                mBounceManager.start();
                break;

            case GPS:
                mGPSManager.start();
                break;

            case CONSTANT:
                mConstantDistanceGenerator.start();
                break;

            default:
                Log.e(TAG, ".startMission(): this.mTrackingMode is " + mTrackingMode + "... NOT POSSIBLE!");
                break;
        }

    }

    /**
     * Each source is detached from this service before it is stopped, and a source that was never
     * created is skipped.
     */
    public void trackingStop() {

        if (debugLog) {
            Log.i(TAG, "trackingStop() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }

        switch (mTrackingMode) {

            case BOUNCE:
                if (mBounceManager != null) {
                    mBounceManager.detachMissionRunService();
                    mBounceManager.stop();
                }
                break;

            case GPS:
                if (mGPSManager != null) {
                    mGPSManager.detachMissionRunService();
                    mGPSManager.stop();
                }
                break;

            case CONSTANT:
                if (mConstantDistanceGenerator != null) {
                    mConstantDistanceGenerator.detachMissionRunService();
                    mConstantDistanceGenerator.stop();
                }
                break;

            case NONE:
                break;

            default:
                Log.e(TAG, ".stopMission(): this.mTrackingMode is " + mTrackingMode + "... NOT POSSIBLE!");
                break;

        }

    }
    /**
     * Skips a source that was never created; NONE has nothing to pause.
     */
    public void trackingPause() {

        if (debugLog) {
            Log.i(TAG, "trackingPause() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }

        switch (mTrackingMode) {

            case BOUNCE:
                if (mBounceManager != null) {
                    mBounceManager.pause();
                }
                break;

            case GPS:
                if (mGPSManager != null) {
                    mGPSManager.pause();
                }
                break;

            case CONSTANT:
                if (mConstantDistanceGenerator != null) {
                    mConstantDistanceGenerator.pause();
                }
                break;

            case NONE:
                break;

            default:
                Log.e(TAG, ".onPause(): this.mTrackingMode is " + mTrackingMode + "... NOT POSSIBLE!");
                break;

        }

    }

    /**
     * Mirrors trackingPause; resume() calls it only when isTrackingPaused() is true.
     */
    public void trackingResume() {
        if (debugLog) {
            Log.i(TAG, "trackingResume() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }
        switch (mTrackingMode) {

            case BOUNCE:
                if (mBounceManager != null) {
                    mBounceManager.resume();
                }
                break;

            case GPS:
                if (mGPSManager != null) {
                    mGPSManager.resume();
                }
                break;

            case CONSTANT:
                if (mConstantDistanceGenerator != null) {
                    mConstantDistanceGenerator.resume();
                }
                break;

            case NONE:
                break;

            default:
                Log.e(TAG, ".onResume(): this.mTrackingMode is " + mTrackingMode + "... NOT POSSIBLE!");
                break;

        }
    }

    /**
     * Returns false for NONE or a missing source, so resume() then skips trackingResume.
     */
    public boolean isTrackingPaused() {

        if (debugLog) {
            Log.i(TAG, "isTrackingPaused() " + Constants.getTrackingString(mTrackingMode.ordinal()));
        }

        boolean isPaused = false;
        switch (mTrackingMode) {

            case BOUNCE:
                if (mBounceManager != null) {
                    isPaused = mBounceManager.isPaused();
                }
                break;

            case GPS:
                if (mGPSManager != null) {
                    isPaused = mGPSManager.isPaused();
                }
                break;

            case CONSTANT:
                if (mConstantDistanceGenerator != null) {
                    isPaused = mConstantDistanceGenerator.isPaused();
                }
                break;

            case NONE:
                break;

            default:
                Log.e(TAG, "Can't check pause state for this.mTrackingMode " + mTrackingMode + "... NOT POSSIBLE! Default to isPaused " + isPaused);
                break;

        }

        return isPaused;

    }


    // messaging from ConstantSpeedGenerator
    public void sendConstantSpeedUpdate(float totalMetersTravelled, float speed) {
        // The run record keeps whole metres, truncated, while the UI gets kilometres. Example:
        // 1234.9 m stores 1234 and sends 1.2349. The pace key carries the configured constant, not
        // a measured value.
        if(debugLogConstantSpeedCallback) { Log.i(TAG, "sendConstantSpeedUpdate()"); }

        // update run record
        mCurrentRunRecord.setDistance((int)totalMetersTravelled);

        // pass the cargo as a bundle
        Bundle b = new Bundle();
        b.putFloat(DISTANCE_KEY, totalMetersTravelled / 1000);
        // the pace in seconds per km, as the run screen reads it (speed is in metres per second)
        b.putFloat(PACE_KEY, mPaceConstant);

        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_CONST_SPEED;
        msg.setData(b); // assign the bundle as the data for the message
        msg.sendToTarget();
    }

    // callback from BounceManager
    public void sendBounceUpdate(float paces, float metersTravelled) {

        // Paces and distance are truncated to whole numbers on the run record; the bundle carries
        // the unrounded steps, the distance in kilometres and the engine time in milliseconds.
        if(DLOG_BOUNCE_CALLBACK) { DebugLogger.log(TAG, "sendBounceUpdate() - paces " + paces + ", metersTravelled " + metersTravelled, DebugConstants.DLOG_CHASE_STATS_TO_FILE);  }

        // write through
        mCurrentRunRecord.setPaces((int) paces);
        mCurrentRunRecord.setDistance((int) metersTravelled);

        // pass the cargo as a bundle
        Bundle b = new Bundle();
        b.putFloat(STEPS_KEY, paces);
        b.putFloat(DISTANCE_KEY, metersTravelled / 1000);

        // elapsed engine time in milliseconds
        b.putLong(MILLISECONDS_KEY, mEngine.getWallClock() * 1000L);

        // estimated average speed for dev modes
        if(DebugConstants.DBG_MISS_RUN_FRAG_SHOW_DBG_STATS) {
            long run_start_millis = mCurrentRunRecord.getStarted().getTime();
            long now_millis = getNowDate().getTime();
            // Whole seconds since the run began, then metres per second. Example: 1500 m over 600
            // s gives 2.5 m/s.
            long elapsed_time_sec = (now_millis - run_start_millis) / 1000;
            float estimated_average_speed = metersTravelled / elapsed_time_sec;
            b.putFloat(DBG_BOUNCE_EST_AVG_SPEED_KEY, estimated_average_speed);
        }

        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_BOUNCE;
        msg.setData(b); // assign the bundle as the data for the message
        msg.sendToTarget();
    }

    // from GPS Manager
    public void sendGPSUpdate(float metresTravelled, float secondsPerMetre, Location currentLocation) {

        // Writes the distance to the run record and sends the UI the distance in kilometres, the
        // pace in seconds per kilometre and the position. Example: 0.3 s per metre is sent as 300.
        if(debugLogGPSCallback) { Log.w(TAG, "sendGPSUpdate() - metresTravelled: " + metresTravelled + ", secondsPerMetre: " + secondsPerMetre); }

        // write through
        mCurrentRunRecord.setDistance((int)metresTravelled);

        // used to update the RunFragment ui if it's up
        Bundle b = new Bundle();
        b.putFloat(DISTANCE_KEY, metresTravelled / 1000);
        b.putFloat(PACE_KEY, secondsPerMetre * 1000);
        b.putFloat(LAT_KEY, (float) currentLocation.getLatitude());
        b.putFloat(LNG_KEY, (float) currentLocation.getLongitude());

        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_LOCATION;
        msg.setData(b);
        msg.sendToTarget();

        // I'm in chase mode, so I want the distance to be updated often
        if(mZombieChases && mChaseEvent != null) {
            if(debugLogGPSCallback) { Log.i(TAG, "ZombieChase mode with GPS, store this GPS location as frequently as possible"); }

            storeGPSPositionOnDB(currentLocation);
        }
        // if not in chase mode, just record the GPS at a leisurely interval
        else if(mGPSLastTime < ((new Date()).getTime() - INTERVAL_BETWEEN_POSITIONS_MILLISEC)) {
            if(debugLogGPSCallback) { Log.i(TAG, "Not in chase mode, just store the GPS location at our usual GPS interval time"); }

            storeGPSPositionOnDB(currentLocation);

            mGPSLastTime = (new Date()).getTime();
        }

        // pass the total distance on to the performance manager
        float kmTravelled = metresTravelled / 1000;
        mPerformanceManager.performanceUpdate(kmTravelled);
    }

    //
    private void storeGPSPositionOnDB(Location currentLocation) {
        // Converts the fix's time to a Date and links the position to the current run record
        // before the insert.
        if(debugLogGPSCallback) { Log.i(TAG, "storeGPSPositionOnDB()"); }
        // finally store data about this GPS point
        GPSPosition position = new GPSPosition(
                currentLocation.getLatitude(),
                currentLocation.getLongitude(),
                currentLocation.getAltitude(),
                currentLocation.getAccuracy(),
                new Date(currentLocation.getTime()));
        if(debugLogGPSCallback) {
            if(position != null) {
                Log.i(TAG, position.toString());
            }
            else {
                Log.i(TAG, "** gpsPosition == null");
            }
            Log.i(TAG, "\t setting run record");
        }
        position.setRunrecord(mCurrentRunRecord);
        createGPSPosition(position);
    }


    // Messaging

    // Callback to Mission Activity
    private void sendUpdateLogMessage() {
        if(debugLog) { Log.i(TAG, "sendUpdateLogMessage()"); }
        // No bundle; UPDATE_LOG only tells the UI to reload the event log.
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_LOG;
        msg.sendToTarget();
    }

    // Notification
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void runInForeground() {

        //
        Log.d(TAG, "ZR2 - runInForeground() tbc");

        // various data points for the Notification Item
        String tickerText = getText(R.string.app_name).toString();
        // Reads the current mission's name, so this must run after a mission has loaded.
        String missionName = mCurrentMission.getName();
        String contentTitle = tickerText;
        long when = System.currentTimeMillis();

        // note: use mMainActivity NOT <this> in Notification.Builder
        Notification notification;
        // Both branches build the same notification; only the final call differs, build() on
        // JELLY_BEAN and later and getNotification() before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder notificationBuilder = new Notification.Builder(mMainActivity);
            notificationBuilder.setTicker(tickerText);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(missionName);
            notificationBuilder.setWhen(when);
            notificationBuilder.setSmallIcon(R.drawable.status_bar_icon);

            // intention/pending intention for notification
            Intent notificationIntent = new Intent(this, ZombiesRunMainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 16);
            notificationBuilder.setContentIntent(contentIntent);
            Log.w(TAG, ">= JELLY_BEAN!");
            notification = notificationBuilder.build();
        } else {
            Notification.Builder notificationBuilder = new Notification.Builder(mMainActivity);

            notificationBuilder.setTicker(tickerText);
            notificationBuilder.setContentTitle(contentTitle);
            notificationBuilder.setContentText(missionName);
            notificationBuilder.setWhen(when);
            notificationBuilder.setSmallIcon(R.drawable.status_bar_icon);
            Intent notificationIntent = new Intent(this, ZombiesRunMainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 16);
            notificationBuilder.setContentIntent(contentIntent);
            Log.w(TAG, "< JELLY_BEAN!");
            notification = notificationBuilder.getNotification();
        }

        // Makes the service a foreground service so it keeps running during the run; fullStop
        // undoes this.
        startForeground(NOTIFICATION_ID, notification);
    }



    /** various methods for messages when events occur in the game	 **/

    private void sendMissionPausedEvent() {

        // The duration starts at 0 and onMissionResumed fills it in. The event is stored before
        // the listener sees it, and the UI log is refreshed only when the listener returns true.
        mMissionPausedEvent = new MissionPausedEvent();
        mMissionPausedEvent.setDuration(0);

        // write a mission paused event
        createEventOnRecord(mMissionPausedEvent);

        // pass the event on to the listener
        if(mEventListener != null) {
            boolean missionWasPaused = mEventListener.onEvent(mMissionPausedEvent);
            if(missionWasPaused) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }

    /**
     * Computes the pause length from the event's own timestamp, hands the event to the listener
     * and clears it. A second resume without a new pause only logs an error.
     */
    private void onMissionResumed() {
        if(debugLog) { Log.i(TAG, "onMissionResumed()"); }

        // update it with a duration
        if(mMissionPausedEvent == null) {
            Log.e(TAG, "\t WOAH! You're trying to Mission Resume a MissionPausedEvent when you haven't MissionPaused?... NAUGHTY!");
        }
        else {

            if(debugLog) { Log.i(TAG, "\t wrapping up MissionPausedEvent"); }

            // calc duration
            Date finish = new Date();
            Date start = mMissionPausedEvent.getTime();
            // TimeUnit conversion truncates, so a 90500 ms pause is recorded as 90 s.
            float elapsedSeconds = TimeUnit.SECONDS.convert((finish.getTime() - start.getTime()), TimeUnit.MILLISECONDS);
            mMissionPausedEvent.setDuration(elapsedSeconds);

            if(mEventListener != null) {
                mEventListener.markEventAsFinished(mMissionPausedEvent);
            }
            else {
                Log.w(TAG, "No Event Listener registered with this service!");
            }

            sendUpdateLogMessage();

            mMissionPausedEvent = null;
        }

    }


    /**
     * The audio flag stays false until onSceneCompleted sets it, and the scene-walking methods
     * above count only scenes with the flag true. Scripted unlocks are granted here, when the
     * scene starts.
     */
    public void sendSceneStartedEvent(Scene scene) {
        if(debugLog) { Log.i(TAG, "sendSceneStartedEvent()"); }

        // write a scenestartedevent
        mSceneStartedEvent = new SceneStartedEvent();

        // set the mission record for this scenestarted event
        mSceneStartedEvent.setMissionRecord(mCurrentMissionRecord);
        mSceneStartedEvent.setCode(scene.getCode());
        mSceneStartedEvent.setAudioCompleted(false); // yet
        mSceneStartedEvent.setHappenedText(scene.getHappeningText());

        createEventOnRecord(mSceneStartedEvent);

        // as soon as a scene is started we reveal any unlocks from that scenes scripted unlocks
        if(debugLog) { Log.i(TAG, "We unlock all scripted items for this scene"); }
        for(String unlock : scene.getScriptedUnlocks()) {
            mCurrentZombieRunPlayer.unlock(unlock, getNowDate(), mDatabaseHelper);
        }

        // pass the event on to the listener
        if(mEventListener != null) {
            boolean missionWasPaused = mEventListener.onEvent(mSceneStartedEvent);
            if(missionWasPaused) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }

    /**
     * Without a listener the audio flag and happened text are left unchanged. This method does not
     * write to the database itself; the marked event goes to the listener's markEventAsFinished.
     */
    public void onSceneCompleted(Scene sceneCompleted) {
        if(debugLog) { Log.i(TAG, "onSceneCompleted() " + sceneCompleted.getCode()); }
        if(mSceneStartedEvent == null) {
            Log.e(TAG, "\t WOAH! You're trying to call scene completed when you haven't started a scene... NAUGHTY!");
        }
        else {

            if(debugLog) { Log.i(TAG, "\t ok, we have a scenestarted already, let's marks it up..."); }

            if(mEventListener != null) {
                mSceneStartedEvent.setAudioCompleted(true);
                mSceneStartedEvent.setHappenedText(sceneCompleted.getHappenedText());
                mEventListener.markEventAsFinished(mSceneStartedEvent);
            }
            else {
                Log.w(TAG, "No Event Listener registered with this service!");
            }

            sendUpdateLogMessage();

            // Clearing the event means a repeated completion call only logs an error.
            mSceneStartedEvent = null;
        }
    }

    // marks the current mission record as completed
    public void setCurrentMissionCompleted() {
        // Writes the completed flag at once, which isMissionCompleted and
        // onLastMissionSceneCompleted's refresh then see.
        if(debugLog) { Log.i(TAG, "setCurrentMissionCompleted()"); }
        mCurrentMissionRecord.setCompleted(true);
        mDatabaseHelper.getMissionRecordDao().update(mCurrentMissionRecord);
    }


    // Scene Started/Completed Events
    public void onLastMissionSceneStarted() {
        // Radio missions are ignored. For the others the reward is worked out before this record
        // is marked completed, and airdrop missions are not marked completed here.
        if(debugLog) { Log.i(TAG, "onLastMissionSceneStarted()"); }

        if(mMissionManager instanceof RadioMissionManager) {
            if(debugLog) { Log.i(TAG, "RadioManager called this, we reject!"); }
        }
        else {

			/*

			when the last scene has STARTED

			- Provide material rewards
			- Set the mission record as completed (not for airdrops)
			*/

            if(debugLog) { Log.i(TAG, "- Provide material rewards, set MissionRecord as completed."); }

            int reward = calculateMaterialReward();
            if(reward > 0) {
                mCurrentZombieRunPlayer.addMaterials(reward, mDatabaseHelper);
            }

            if((mMissionManager instanceof AirdropMissionManager) == false) {
                setCurrentMissionCompleted();
            }
        }
    }

    /**
     * Radio missions are ignored. For the others the record is refreshed and the next queued
     * mission is loaded; when the queue is empty nothing else happens here, and the run goes on
     * until stop() is called.
     */
    public void onLastMissionSceneCompleted() {
        if(debugLog) { Log.i(TAG, "onLastMissionSceneCompleted()"); }

        if(mMissionManager instanceof RadioMissionManager) {
            if(debugLog) { Log.i(TAG, "Radio mission... don't do anything."); }
        }
        else {

            /*
            let's say at this stage

            - Request the next mission (if there is one)
            */

            if(debugLog) { Log.i(TAG, "Not a Radio mission."); }
            // need to update the instance of the MissionRecord because it updates mCompleted
            mDatabaseHelper.getMissionRecordDao().refresh(mCurrentMissionRecord);

            if(debugLog) { Log.i(TAG, "Mission complete, peek next mission"); }

            // load the next mission from the playlist, if there is one
            boolean didLoadMission = loadNextMission(getNowDate());
            if(didLoadMission) {

                if(debugLog) { Log.w(TAG, "	 We loaded the next mission... it should start once the music ends, so it will receive MUSIC_DONE notice and kick in."); }
            }
            else {
                if(debugLog) { Log.w(TAG, "	 NO MORE MISSIONS"); }
            }
        }
    }

    /**
     * Reward table by earlier completions of this mission: Z2 and Z3 give 3, 2, 1 for zero, one
     * and two completions and 0 after that; CLASSIC gives 1 only the first time; other types give
     * 0.
     */
    private int calculateMaterialReward() {

        if(debugLog) { Log.w(TAG, "calculateMaterialReward()"); }
        int reward = 0;

        // find out how many times we've run through this mission previously
        int numberOfTimesCompleted = MissionRecord.getNumberOfTimesMissionCompleted(mCurrentZombieRunPlayer, mCurrentMissionRecord.getMissionCode(), mDatabaseHelper);

        if(mCurrentMission.getMissionType() == Mission.TYPE_Z2 || mCurrentMission.getMissionType() == Mission.TYPE_Z3) {
            if(numberOfTimesCompleted == 0) {
                reward = 3;
            }
            else if(numberOfTimesCompleted == 1) {
                reward = 2;
            }
            else if(numberOfTimesCompleted == 2) {
                reward = 1;
            }
            else {
                reward = 0;
            }
        }
        else if (mCurrentMission.getMissionType() == Mission.TYPE_CLASSIC) {
            if(numberOfTimesCompleted == 0) {
                reward = 1;
            }
            else{
                reward = 0;
            }
        }

        return reward; // default
    }

// Track Changed
// called from the MusicManager

    public void sendNewTrackEvent(String songArtist, String songName) {
        // A missing artist or title is stored as "(Unknown)"; the event is stored before the
        // listener sees it.
        if(debugLog) { Log.i(TAG, "sendNewTrackEvent(): " + songArtist + " - " + songName); }
        NewTrackEvent nte = new NewTrackEvent();
        nte.setTrackName(songName == null ? "(Unknown)" : songName);
        nte.setArtistName(songArtist == null ? "(Unknown)" : songArtist);
        createEventOnRecord(nte);
        if(mEventListener != null) {
            boolean sentSuccessfully = mEventListener.onEvent(nte);
            if(sentSuccessfully) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }

    // Items Collected
    public void sendItemsCollectedEvent(String collectionItemCode, int quantity) {
        // Stores the event, adds the quantity to the player's supplies and unlocks the item code,
        // then tells the listener.
        if(debugLog) { Log.i(TAG, "sendItemsCollectedEvent()"); }
        ItemsCollectedEvent ice = new ItemsCollectedEvent();
        ice.setItemCode(collectionItemCode);
        ice.setQuantity(quantity);
        createEventOnRecord(ice);
        mCurrentZombieRunPlayer.addSupplies(quantity, mDatabaseHelper);
        mCurrentZombieRunPlayer.unlock(collectionItemCode, getNowDate(), mDatabaseHelper);
        if(mEventListener != null) {
            boolean sentSuccessfully = mEventListener.onEvent(ice);
            if(sentSuccessfully) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }

    /**
     * Stores the event and removes the supplies. Unlike the other send methods, it does not pass
     * the event to the listener or refresh the UI log.
     */
    public void sendItemsLostEvent(String collectionItemCode, int quantity) {
        if(debugLog) { Log.i(TAG, "sendItemsLostEvent()"); }
        ItemsLostEvent ile = new ItemsLostEvent();
        ile.setItemCode(collectionItemCode);
        ile.setQuantity(quantity);
        createEventOnRecord(ile);

        if(debugLog) { Log.w(TAG, "player supplies before drop " + mCurrentZombieRunPlayer.getSupplies()); }

        mCurrentZombieRunPlayer.removeSupplies(quantity, mDatabaseHelper);

        if(debugLog) { Log.w(TAG, "player supplies after drop " + mCurrentZombieRunPlayer.getSupplies()); }
    }

    // Artefact Collected
    public void sendArtefactCollectedEvent(String artefactCode) {
        // Stores the event and passes it to the listener; the UI log refreshes only when the
        // listener returns true.
        if(debugLog) { Log.i(TAG, "sendArtefactCollectedEvents()"); }
        ArtefactCollectedEvent ace = new ArtefactCollectedEvent();
        ace.setArtefactCode(artefactCode);
        createEventOnRecord(ace);
        if(mEventListener != null) {
            boolean sentSuccessfully = mEventListener.onEvent(ace);
            if(sentSuccessfully) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }


    // called from a chasemanager
    public void sendChaseEvent(ChaseEvent chaseEvent) {
        // Opening a chase blocks tracking pause and clip skipping, and makes GPS fixes be stored
        // on every update until onChaseCompleted.
        if(debugLogChaseEvent) { Log.i(TAG, "sendChaseEvent() - The chase has BEGUN!"); }
        mChaseEvent = chaseEvent;
        if(debugLogChaseEvent) { Log.i(TAG, "creating chaseEvent on Record"); }
        createEventOnRecord(mChaseEvent);
        if(mEventListener != null) {
            boolean sentSuccessfully = mEventListener.onEvent(mChaseEvent);
            if(sentSuccessfully) {
                sendUpdateLogMessage();
            }
        }
        else {
            Log.w(TAG, "No Event Listener registered with this service!");
        }
    }
    /**
     * Closes the open chase and clears it; a call with no open chase only logs an error.
     */
    public void onChaseCompleted() {
        if(debugLogChaseEvent) { Log.i(TAG, "onChaseCompleted()"); }
        if(mChaseEvent == null) {
            Log.e(TAG, "\t WOAH! You're trying to call chase completed when you haven't started a chase... NAUGHTY!");
        }
        else {
            if(debugLog) { Log.i(TAG, "\t ok, we have a chase already, let's marks it up..."); }
            if(mEventListener != null) {
                mEventListener.markEventAsFinished(mChaseEvent);
            }
            else {
                Log.w(TAG, "No Event Listener registered with this service!");
            }
            sendUpdateLogMessage();
            mChaseEvent = null;
        }
    }

    // Playlist Error
    public void onPlaylistError() {
        // Forwards the error to the UI as an ERROR_PLAYLIST message.
        if(debugLog) { Log.i(TAG, "onPlaylistError()"); }
        sendPlaylistError();
    }

    /**
     * Refreshes both records so the collected quantities are current, then asks ItemLossMechanic
     * what to lose. Each lost entry becomes an ItemsLostEvent. Example: losing {a: 2, b: 1} sends
     * two events and returns 3.
     */
    public int doItemLoss() {
        if(debugLog) { Log.i(TAG, "doItemLoss()"); }

        // load the collected items
        mDatabaseHelper.getRunRecordDao().refresh(mCurrentRunRecord);
        mDatabaseHelper.getMissionRecordDao().refresh(mCurrentMissionRecord);

        HashMap<String, Integer> collectedItems = mCurrentRunRecord.getCollectedItemQuantities();
        HashMap<String, Integer> lostItems = ItemLossMechanic.INSTANCE.getCollectedItemsToLose(collectedItems);

        // lose each item and count the total
        int total = 0;
        for(Map.Entry<String, Integer> entry : lostItems.entrySet()) {
            String key = entry.getKey();
            int quantity = entry.getValue();
            total += quantity;
            if(debugLog) { Log.d(TAG, "losing " + quantity + "x " + key); }
            sendItemsLostEvent(key, quantity);
        }
        if(debugLog) { Log.d(TAG, "player lost a total of " + total + " items"); }

        return total;
    }

    // creates an event, sets the time
    private void createEventOnRecord(Event event) {
        // Stamps the event with the current time, overwriting any time already set after logging
        // it, and inserts it. A MissionEvent is attached to the current mission record and a
        // RunEvent to the run record; any other kind is only logged.
        if(debugLog) { Log.i(TAG, "createEventOnRecord()"); }

        // logging stuff
        if(event.getTime() != null) {
            Log.e(TAG, "Creating an event that already has its timestamp set! Are you sure this is a new event?");
        }

        // time stamp
        event.setTime(new Date());

        // write it to the DB
        if(event instanceof MissionEvent) {
            MissionEvent me = (MissionEvent) event;
            me.setMissionRecord(mCurrentMissionRecord);
            mDatabaseHelper.getMissionEventDao().create(me);
        } else if (event instanceof RunEvent) {
            RunEvent re = (RunEvent) event;
            re.setRunRecord(mCurrentRunRecord);
            mDatabaseHelper.getRunEventDao().create(re);
        }
        else {
            Log.e(TAG, "Cannot store Event because it isn't a MissionEvent or RunEvent! Jeepers, what kind of event is it?!");
        }

    }

    // updates an event that is already in the database
    public void updateEvent(Event event) {
        // Writes an event already in the database; unlike createEventOnRecord, it sets no time and
        // no record.
        if(debugLog) { Log.i(TAG, "updateEvent()"); }

        // logging stuff
        if(event.getTime() == null) {
            Log.e(TAG, "Updating an event that doesn't have a timestamp set! Are you sure this is an event that's already in the database?");
        }

        // write to the DB
        if(event instanceof MissionEvent) {
            MissionEvent me = (MissionEvent) event;
            mDatabaseHelper.getMissionEventDao().update(me);
        } else if (event instanceof RunEvent) {
            RunEvent re = (RunEvent) event;
            mDatabaseHelper.getRunEventDao().update(re);
        }
        else {
            Log.e(TAG, "Cannot update Event because it isn't a MissionEvent or RunEvent! Jeepers, what kind of event is it?!");
        }

    }


    /**
     * Null unless bounce tracking was set up.
     */
    public BounceManager getBounceManager() {
        return mBounceManager;
    }

    /**
     * Reads the GPSManager held by ZombiesRunMainActivity rather than the mGPSManager field.
     */
    public GPSManager getGPSManager() {
        return ZombiesRunMainActivity.getGPSManager();
    }


    /**
     * Writes the current time only when the stored value is 0 or missing, so later runs keep the
     * first value; commit() writes synchronously.
     */
    private void updateLivingBaseTimestamp() {
        if(debugLog) { Log.i(TAG, "updateLivingBaseTimestampPostMission()"); }

        // only set it if it is 0
        Long timeInMillis = mSharedPref.getLong("living_base_timestamp_base_key", 0);

        if (timeInMillis == 0) {
            SharedPreferences.Editor editor = mSharedPref.edit();
            timeInMillis = new Date().getTime();
            editor.putLong("living_base_timestamp_base_key", timeInMillis);
            editor.commit();
        }
    }


    /**
     * PHONE CALL
     */

    // phone call stuff
    @Override public void onPhoneRing() {
        // Pauses only a bound service that is not paused. mPausedByCall records whether this call
        // caused the pause.
        Log.i(TAG, "onPhoneRing()");
        // only pause if running
        if(isBound() && !isPaused()) {
            pause();
            mPausedByCall = true;
        }
        else {
            if(debugLog) { Log.i(TAG, "	 IGNORE PAUSE..."); }
            mPausedByCall = false;
        }
    }

    /**
     * Example: a run the user paused before the phone rang has mPausedByCall false, so it stays
     * paused when the call ends.
     */
    @Override public void onPhoneIdle() {
        Log.i(TAG, "onPhoneIdle()");
        // only resume if paused by the call
        if(isBound() && isPaused() && mPausedByCall) {
            resume();
            mPausedByCall = false;
        }
        else {
            if (debugLog) {
                Log.i(TAG, "	 IGNORE RESUME...");
            }
        }
    }

    /**
     * Skipping is refused while a chase is open; otherwise the mission manager is asked to move to
     * its next clip.
     */
    public void debugNextClip() {
        if(debugLog) {
            Log.d(TAG, "debugNextClip()");
        }

        if(mChaseEvent == null) { // no skipping during a chase
            mMissionManager.debugSendNextClipNotice();
        }
        else {
            Log.d(TAG, "In a Chase. Cannot skip track until chase ends.");
        }
    }

    /**
     * Binder used by UI to communicate with Service.
     *
     */
    public class MissionRunServiceBinder extends Binder {
        /**
         * Returns the enclosing service instance to a bound client.
         */
        public MissionRunService getService() {
            Log.i(TAG, "	 MissionRunServiceBinder - getService()");
            return MissionRunService.this;
        }
    }

    /** Engine Tick Methods **/

    // the engine loop posts a tick runnable to the handler every second
    private long target_tick_time = -1;
    /**
     * Ticks at fixed targets spaced TICK_MILLISECONDS apart from the first run, rather than a
     * fixed delay after each tick, so the time a tick takes does not build up. target_tick_time is
     * -1 until the first run.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            long tick_time = SystemClock.elapsedRealtime();

            // first run: start the schedule from now
            if(target_tick_time < 0) {
                target_tick_time = tick_time;
            }

            // tick, then move the target time on by one tick
            tick();
            target_tick_time += TICK_MILLISECONDS;

            // sleep until the next target time, allowing for the time the tick took
            long post_tick_time = SystemClock.elapsedRealtime();
            // Example: target 6000 with the tick ending at 5030 waits 970 ms; a tick ending at
            // 6200 waits the minimum of 1 ms.
            long delay_to_sleep = Math.max(1, target_tick_time - post_tick_time);

            engineLoopHandler.postDelayed(this, delay_to_sleep);
        }
    };

    /**
     * MRS - Testing
     */

    private void debugTestManagerReplacement() {
        // Registers one AnnouncementManager and tries three replacements, moving oldMan on only
        // when the engine reports success.
        if(debugLog) {
            Log.d(TAG, "\n\n debugTestManagerReplacement()");
        }

        AnnouncementManager oldMan = new AnnouncementManager(ZombiesRunMainActivity.getAudioFocusHelper());
        mEngine.registerManager(oldMan);

        for(int i = 0; i < 3; i++) {
            Log.w(TAG, "	 Replacement attempt " + i);
            AnnouncementManager newMan = new AnnouncementManager(ZombiesRunMainActivity.getAudioFocusHelper());
            boolean didReplace = mEngine.replaceManager(oldMan, newMan);
            Log.w(TAG, "	 isReplaced? " + didReplace);
            if(didReplace) {
                Log.w(TAG, "		 great! oldMan = newMan");
                oldMan = newMan;
            }
        }
    }

    /**
     * Same replacement check with RandomPickupManager instances.
     */
    private void debugTestClockedManagerReplacement() {
        Log.d(TAG, "\n\n debugTestClockedManagerReplacement()");

        RandomPickupManager oldMan = new RandomPickupManager();
        mEngine.registerManager(oldMan);

        for(int i = 0; i < 3; i++) {
            Log.w(TAG, "	 Replacement attempt " + i);
            RandomPickupManager newMan = new RandomPickupManager();
            boolean didReplace = mEngine.replaceManager(oldMan, newMan);
            Log.w(TAG, "	 isReplaced? " + didReplace);
            if(didReplace) {
                Log.w(TAG, "		 great! oldMan = newMan");
                oldMan = newMan;
            }
        }
    }

    /**
     * Same replacement check with ChaseManager instances bound to this service.
     */
    public void debugTestIndieClockedManagerReplacement() {
        Log.d(TAG, "\n\n debugTestIndieClockedManagerReplacement()");

        ChaseManager oldMan = new ChaseManager(ZombiesRunMainActivity.getAudioFocusHelper(), this);
        mEngine.registerManager(oldMan);

        for(int i = 0; i < 3; i++) {
            Log.w(TAG, "	 Replacement attempt " + i);
            ChaseManager newMan = new ChaseManager(ZombiesRunMainActivity.getAudioFocusHelper(), this);
            boolean didReplace = mEngine.replaceManager(oldMan, newMan);
            Log.w(TAG, "	 isReplaced? " + didReplace);
            if(didReplace) {
                Log.w(TAG, "		 great! oldMan = newMan");
                oldMan = newMan;
            }
        }

    }

}
