/*
 * Holds the app's single mission catalogue, keyed by mission code, and the mission categories that
 * group it for display and billing. initialiseMissions must run first: it builds the map from a
 * table of contents. updateMissions then applies installed or server versions to it, reloads the
 * list items and notifies listeners. Before that first run, updateMissions only logs an error and
 * returns false. Mission scripts are read from disk on demand and parsed into scenes, item
 * frequency tables and starting decisions, which are stored on the mission. The methods that walk
 * categories need loadMissionCategories to have filled mCategories first. The suggestion and
 * completion helpers read the player's ActivityReport or database records.
 */
package com.dalralix.zombiesrun2.data.providers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.data.MissionDataListener;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionGroups;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.missiongrouping.MultipassItem;
import com.dalralix.zombiesrun2.data.models.serialised.ContentVersion;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingMission;
import com.dalralix.zombiesrun2.data.models.serialised.IntervalTrainingScene;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.Scene;
import com.dalralix.zombiesrun2.data.models.serialised.StartingDecision;
import com.dalralix.zombiesrun2.data.models.serialised.TableOfContents;
import com.dalralix.zombiesrun2.data.models.serialised.TargetVersion;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;
import com.dalralix.zombiesrun2.data.statistics.Statistics;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-element enum, so INSTANCE is the one shared provider and every method works on its
 * missions map, categories and listener list.
 */
public enum MissionProvider {

    INSTANCE;

    private static String TAG = "MissionProvider";

    /**
     * The debug flags only gate Log calls; with all of them false, no diagnostic logging runs.
     */
    private static boolean DLOG = false;
    private static boolean DLOG_SCRIPT_LOAD = false;
    private static boolean DLOG_CATEGORIES = false;
    private static boolean DLOG_PASS_INTEREST = false;
    private static boolean DLOG_MULTI_PASS = false;
    
    private static boolean DLOG_START_DEC = false;
    
    private static boolean DLOG_LAST_PLAYED_SCENE = false;
    private static final boolean DLOG_NEXT_MISSION = false;
    private static final boolean DLOG_NEXT_MISSION_VERBOSE = false;
    
    /**
     * Listeners hear onMissionsUpdated only from updateMissions, and only when that call changed
     * at least one mission.
     */
    private List<MissionDataListener> mMissionDataListeners = new ArrayList<MissionDataListener>();

    /**
     * Null until initialiseMissions runs, and null again after debugClearMissions. missionsReady
     * reports this state, and the map keeps the table of contents order.
     */
    private LinkedHashMap<String, Mission> missions;

    // Mission Categories
    private MissionCategoryItem[] mCategories;

    // == Listener Setup ==
    public void addListener(MissionDataListener listener) {
        // The contains check relies on equals, so adding the same listener twice does not make it
        // get each notification twice.
        if (!mMissionDataListeners.contains(listener)) {
            mMissionDataListeners.add(listener);
        }

    }

    /**
     * Removing a listener that was never added leaves the list unchanged.
     */
    public void removeListener(MissionDataListener listener) {
        mMissionDataListeners.remove(listener);
    }


    // == Access Methods ==

    public LinkedHashMap<String, Mission> getAllMissions() {
        if (DLOG) Log.i(TAG, "getAllMissions()");
        // Returns the internal map itself rather than a copy, so a caller that edits it changes
        // the provider's state; before initialisation this is null.
        return missions;
    }

    public Mission getMission(String missionCode) {
        if (DLOG) Log.i(TAG, "getMission(" + missionCode + ")");
        // Gives null both when missions are not initialised and when the code is unknown, so
        // callers cannot tell the two cases apart from the result.
        return (missions != null) ? missions.get(missionCode) : null;
    }

    /**
     * Before initialisation this returns an empty list instead of null; otherwise it copies the
     * keys in map order.
     */
    public ArrayList<String> getAllMissionCodes() {
        ArrayList<String> missionCodes = new ArrayList<String>();
        if (missions != null) {
            Set<String> keys = missions.keySet();
            missionCodes = new ArrayList<String>(keys);
        }
        return missionCodes;
    }


    /**
     * Becomes true after the first initialiseMissions call, even if that table of contents held no
     * parseable missions.
     */
    public boolean missionsReady() {
        return missions != null;
    }


    // == Table of Contents Methods ==

    public void initialiseMissions(TableOfContents toc) {
        // Builds Mission objects from the table of contents entries. Missions whose code is
        // already present are left alone, so repeated calls only add new codes and never refresh
        // existing ones; updateMissions does the refreshing.
        if (DLOG) Log.i(TAG, "initialiseMissions()");

        LinkedHashMap<String, JSONObject> missionsData = toc.getMissionTocEntries();

        // The map is created only once, so later calls add to the existing catalogue instead of
        // replacing it.
        if (missions == null) {
            missions = new LinkedHashMap<String, Mission>();
        }


        for (Map.Entry<String, JSONObject> entry : missionsData.entrySet()) {
            JSONObject element = entry.getValue();

            Mission mission = null;
            String missionCode = null;
            try {
                // Only the entry keyed "I" (in any case) becomes an IntervalTrainingMission; every
                // other key builds a plain Mission.
                if (entry.getKey().equalsIgnoreCase("I")) {
                    mission = new IntervalTrainingMission(element);
                } else {
                    mission = new Mission(element);
                }

                // If the constructor throws JSONException, this line is skipped and missionCode
                // stays null, so the broken entry is logged and dropped.
                missionCode = mission.getCode();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (missionCode != null ) {
                // The mission is stored under the code read from its own JSON, not under the table
                // of contents key. The first mission stored for a code wins.
                if (missions.get(missionCode) == null) {
                    missions.put(missionCode, mission);
                }
            }
        }
    }

    /**
     * Applies a table of contents to missions that already exist and returns true if at least one
     * entry matched a known mission code. Entries for unknown codes are ignored, so this never
     * adds missions.
     */
    public boolean updateMissions(TableOfContents toc) {
        if (DLOG) Log.d(TAG, "updateMissions()");

        boolean didUpdate = false;

        if (missionsReady()) {
            if (DLOG) Log.d(TAG, "missions READY!");

            for (Map.Entry<String, JSONObject> entry : toc.getMissionTocEntries().entrySet()) {
                String missionCode = entry.getKey();
                Mission missionToUpdate = findMission(missionCode);
                JSONObject missionData = entry.getValue();

                if ((missionToUpdate != null) && (missionData != null)) {
                    if (DLOG) Log.d(TAG, "Mission " + missionToUpdate.getCode() + " installed? " + missionToUpdate.isInstalled());
                    // The table of contents' installed flag decides whether the data sets the
                    // local version (plus any target version) or the server version.
                    updateMission(missionToUpdate, missionData, toc.isInstalledContent());
                    didUpdate = true;
                }
            }
        } else {
            // error
            Log.e(TAG, "MissionsProvider is not initialised... how dare you call this first!!");
            // Returning here skips the pass reset, the list item reload and listener notification,
            // leaving all state untouched.
            return didUpdate;
        }

        // Acceptable passes are cleared on every mission before the list items below reload from
        // the map. This happens even when no entry matched, so the list items are rebuilt on every
        // ready call.
        for (Map.Entry<String, Mission> entry : missions.entrySet()) {
            Mission mission = entry.getValue();
            mission.clearAcceptablePasses();
        }

        // getAllMissionListItems loops over mCategories, so loadMissionCategories must have run
        // before this point or the loop fails on a null array.
        ArrayList<MissionListItem> allMissionListItems = getAllMissionListItems();

        for (MissionListItem missionListItem : allMissionListItems) {
            // load missions in mission list items
            missionListItem.loadMissions(missions);
        }

        if (DLOG) Log.d(TAG, "didUpdate? " + didUpdate);

        // Notification only follows a real update, so listeners do not refresh for a table of
        // contents that matched nothing.
        if (didUpdate) {
            for (MissionDataListener listener : mMissionDataListeners)
            {
                listener.onMissionsUpdated();
            }
        }

        return didUpdate;
    }

    /**
     * Starts a script download for each mission whose update reason needs a new script. It does
     * nothing before initialisation and can be called repeatedly.
     */
    public void updateMissionsIfRequired() {
        if (!missionsReady()) {
            return;
        }
        for (Map.Entry<String, Mission> entry : getAllMissions().entrySet()) {
            Mission mission = entry.getValue();

            if (isScriptDownloadRequired(mission)) {
                Log.d(TAG, "AUTO DOWNLOAD SCRIPT! " + mission.getCode());
                // A download is started only when isScriptDownloadRequired found no download in
                // progress, so calling this again while one is running does not start another.
                mission.getScriptFile().startDownload();
            }
        }
    }

    /*
     checks whether a mission needs its script downloaded: its update reason requires a new
     script, it isn't already downloading and the script isn't already on disk.
    */
    private boolean isScriptDownloadRequired(final Mission mission) {
        // A null mission is logged and yields false instead of throwing.
        boolean requiresDL = false;

        if (mission == null) {
            Log.d(TAG, "mission null!");
        } else {

            if (DLOG) {
                if (mission.getMissionType() == Mission.TYPE_DEBUG) {
                    Log.w(TAG, "Mission " + mission.getCode() + " - " + mission.getName());
                    Log.w(TAG, "Local Content Version!! " + mission.getLocalContentVersion().toString());
                    Log.w(TAG, "Server Content Version!! " + mission.getServerContentVersion().toString());
                }
            }

            boolean updateTypeRequiresScriptDL = false;
            // Only script or target version mismatches need a script; AUDIO_VER_MISMATCH missions
            // are reported through getObsoleteAssetPackMissions instead.
            if (mission.getUpdateReason() == Mission.UPDATE_REASON.SCRIPT_VER_MISMATCH) {
                updateTypeRequiresScriptDL = true;
            } else if (mission.getUpdateReason() == Mission.UPDATE_REASON.TARGET_VER_MISMATCH) {
                updateTypeRequiresScriptDL = true;
            }

            if (updateTypeRequiresScriptDL) {

                if (!mission.isDownloading()) {
                    // if its not downloading, we are ok to begin script download.

                    String scriptFileName = mission.getCode() + ".json";
                    // The expected file is the mission code plus ".json" in the unprocessed
                    // downloads folder; for code "Z2-RA-1" that is "Z2-RA-1.json".
                    String missionScriptFile = StorageManager.INSTANCE.getFilePath(scriptFileName, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS, false);

                    // A non-null path is taken to mean the script is already downloaded, so no
                    // download is requested even though the mission still reports a mismatch.
                    if (missionScriptFile != null) {
                        // we've already got the script!
                    } else {
                        // need to download the script.
                        requiresDL = true;
                    }

                }

            }
        }

        return requiresDL;
    }

    /**
     * Applies one table of contents entry to a mission. It always returns true, including when
     * setMissionData fails.
     */
    private boolean updateMission(Mission mission, JSONObject missionData, boolean isInstalledMissionsData) {
        ContentVersion wrapperContentVersion;

        // *** get and apply the current wrapper version of the mission ***
        String contentVersionStr = missionData.optString(Mission.CONTENT_VER_KEY, null);

        // optString returns the null default when the key is missing, and then a default
        // ContentVersion is used in place of a parsed one.
        if (contentVersionStr != null) {
            wrapperContentVersion = new ContentVersion(contentVersionStr);
        } else {
            wrapperContentVersion = new ContentVersion();
        }


        // Installed data updates the local version and, if present, the target version. Server
        // data updates only the server version, so a target version in server data is ignored.
        if (isInstalledMissionsData) {
            // *** update the local mission we have installed with the mission TOC data ***
            mission.setLocalContentVersion(wrapperContentVersion);

            // if we also get a target version, set that, too.
            String targetVersionStr = missionData.optString(Mission.TARGET_VER_KEY, null);
            if (targetVersionStr != null) {
                TargetVersion targetVersion = new TargetVersion(targetVersionStr);
                mission.setTargetVersion(targetVersion);
            }

        } else {
            // *** parse and apply the newest data from the server, for a mission that is not installed ***
            mission.setServerContentVersion(wrapperContentVersion);
        }

        // A failing setMissionData is only logged; the version changes above have already been
        // applied and stay on the mission.
        try {
            mission.setMissionData(missionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * updates a mission's install state
     *
     * @param missionCode                    mission Code
     * @param installedContentStorageType one of the options from StorageManager's STORAGE_TYPE enum.
     */
    public void refreshMissionInstallState(final String missionCode, final StorageManager.STORAGE_TYPE installedContentStorageType) {
        // Does nothing for an unknown code. A null storage type is passed through to setInstalled
        // unchanged.
        if (DLOG) Log.d(TAG, "refreshMissionInstallState() " + missionCode + " - " + (installedContentStorageType == null ? "null" : installedContentStorageType.toString()));

        Mission mission = MissionProvider.INSTANCE.findMission(missionCode);

        if (mission != null) {
            if (DLOG) Log.d(TAG, "Got a mission...");
            mission.setInstalled(installedContentStorageType);
        }

    }

    /**
     * Parses the script's scene table into a map keyed by scene code. As a side effect it sets the
     * kernel on the mission named by the script's own "code". Any exception is logged and the
     * scenes parsed so far are returned. For example, if scene 3 of 5 is malformed, the map holds
     * scenes 1 and 2.
     */
    private LinkedHashMap<String, Scene> parseMissionScriptScenes(String missionScriptJSONAsString) {
        if (DLOG) Log.i(TAG, "parseMissionScriptScenes()");

        LinkedHashMap<String, Scene> sceneList = new LinkedHashMap<String, Scene>();
        int i;
        try {
            JSONObject missionScriptJSON = new JSONObject(missionScriptJSONAsString);

            // ===== GET MISSION CODE!
            String missionCode = missionScriptJSON.getString("code");

            // ===== GET THE KERNEL!
            String missionKernel = missionScriptJSON.getString("kernel");

            // The mission is found by the code inside the script, not the code given to
            // loadMissionScript. A code missing from the map makes setKernel throw, which is
            // caught and gives an empty scene map.
            Mission mission = missions.get(missionCode);
            mission.setKernel(missionKernel);

            // === PARSE ALL SCENES!

            JSONArray jsonSceneTable = missionScriptJSON.getJSONArray("scenes");

            // ===== PARSE THE SCENE TABLE!

            if (DLOG) Log.i(TAG, "JSON SCENE TABLE PARSING!");

            for (i = 0; i < jsonSceneTable.length(); i++) {
                JSONObject element = jsonSceneTable.getJSONObject(i);


                Scene scene;
                // The scene class follows the mission class, so interval training missions always
                // get IntervalTrainingScene entries.
                if (mission instanceof IntervalTrainingMission) {
                    scene = new IntervalTrainingScene(element, missionCode);
                } else {
                    scene = new Scene(element, missionCode);
                }
                // A repeated scene code replaces the earlier Scene but keeps the first key's
                // position in the LinkedHashMap.
                sceneList.put(scene.getCode(), scene);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return sceneList;
    }

    /**
     * Builds a map from table code to item code to count per hour. Only item codes known to
     * ItemProvider are read; other keys in "cph" are ignored and null values are skipped. A
     * missing "itemfrequencytables" array or any parse error returns the tables built so far.
     */
    private LinkedHashMap<String, HashMap<String, Float>> parseMissionScriptFrequencyTables(String missionScriptJSONAsString) {
        if (DLOG) Log.i(TAG, "parseMissionScriptFrequencyTables()");

        LinkedHashMap<String, HashMap<String, Float>> itemFrequencyTableDict = new LinkedHashMap<String, HashMap<String, Float>>();
        // The known item codes drive the inner loop, so each table's entry order follows this
        // list, not the JSON.
        ArrayList<String> itemCodes = ItemProvider.INSTANCE.getAllItemCodes();

        // one of the keys is for each item frequency table
        // 2 keys
        // "table" = name (code)
        // "cph" = Count Per Hour Dict

        // each item... key = enum code, double = number of times per hour
        try {

            JSONObject missionScriptJSON = new JSONObject(missionScriptJSONAsString);

            JSONArray jsonIFTList = missionScriptJSON.getJSONArray("itemfrequencytables");

            for (int i = 0; i < jsonIFTList.length(); i++) {
                JSONObject jsonIFTListEntry = jsonIFTList.getJSONObject(i);

                String tableCode = jsonIFTListEntry.getString("table");

                JSONObject cphTableJSONObject = jsonIFTListEntry.getJSONObject("cph");

                LinkedHashMap<String, Float> cphTable = new LinkedHashMap<String, Float>();

                // note that if cph is null IGNORE IT
                for (String itemCode : itemCodes) {
                    if (cphTableJSONObject.has(itemCode)) {
                        if (!cphTableJSONObject.isNull(itemCode)) {
                            // JSON numbers are read as double and narrowed to float, so for
                            // example 2.5 is stored as 2.5f.
                            Float value = Float.valueOf((float) cphTableJSONObject.getDouble(itemCode));
                            cphTable.put(itemCode, value);
                        }
                    }
                }

                // A repeated table code replaces the earlier table.
                itemFrequencyTableDict.put(tableCode, cphTable);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemFrequencyTableDict;
    }

    /**
     * Unlike the other two parsers, this one catches nothing. Malformed JSON, or a root that is
     * not an object, throws out to the caller after scenes and tables have already been stored.
     */
    private ArrayList<StartingDecision> parseMissionScriptStartingDecisions(final String missionScriptJSONAsString) {
        if (DLOG_START_DEC) Log.i(TAG, "parseMissionScriptStartingDecisions()");

        // starting decisions are parsed with the Gson library rather than org.json.

        ArrayList<StartingDecision> decisions = null;

        JsonElement missionScriptJsonElement = new JsonParser().parse(missionScriptJSONAsString);

        // get returns null when "starting_decisions" is absent, and the method then returns null
        // rather than an empty list.
        JsonElement startingDecisionJsonElement = missionScriptJsonElement.getAsJsonObject().get("starting_decisions");

        if (startingDecisionJsonElement != null) {

            // The subtree is turned back into text so Gson can deserialise it with the generic
            // list type captured by the TypeToken below.
            String startingDecisionJson = startingDecisionJsonElement.toString();

            Gson gson = new Gson();

            decisions = gson.fromJson(startingDecisionJson, new TypeToken<ArrayList<StartingDecision>>() {
            }.getType());
        }

        // return..
        return decisions;
    }

    /**
     * Same lookup as getMission, without logging.
     */
    public Mission findMission(String code) {

        return (missions != null) ? missions.get(code) : null;
    }
    
    /**
     * Reads the map without a null check, so this must only be called after initialiseMissions.
     */
    public boolean exists(String missionCode) {

        return missions.get(missionCode) != null;
    } 

    /**
     * The argument is compared with getMissionType, so callers pass a mission type constant such
     * as Mission.TYPE_Z2. Matches come back in map order, and the map must already exist.
     */
    public ArrayList<Mission> getAllMissionsOfType(final int categoryID) {
        if (DLOG) Log.i(TAG, "getAllMissionsOfType()");

        ArrayList<Mission> missionList = new ArrayList<Mission>();

        if (DLOG) Log.d(TAG, "ITERATE");

        for (String mapKey : missions.keySet()) {
            Mission enumMission = missions.get(mapKey);

            if (enumMission.getMissionType() == categoryID) {
                missionList.add(enumMission);
            }
        }

        return missionList;
    }
    
    public boolean isSeasonCompleted(final ZombiesRunMainActivity activity, final int categoryID) {
        DatabaseHelper helper = activity.getDatabaseHelper();
        Player player = helper.getCurrentPlayer(activity.getApplicationContext());
        ArrayList<Mission> missionList = getAllMissionsOfType(categoryID);

        // Starts true, so a type with no missions counts as completed.
        boolean completed = true;


        for (Mission mission : missionList) {
            ArrayList<MissionRecord> missionRecords = MissionRecord.getCompletedMissionRecords(player, mission.getCode(), helper);

            // The first mission with no completed record for the current player ends the scan with
            // false.
            if (missionRecords.size() == 0) {
                completed = false;
                break;
            }
        }

        return completed;
    }

    /**
     * The mirror of isSeasonCompleted: true at the first mission with any completed record, and
     * false when none has one or the type has no missions.
     */
    public boolean doesSeasonHaveActivity(ZombiesRunMainActivity activity, final int categoryID) {
        DatabaseHelper helper = activity.getDatabaseHelper();
        Player player = helper.getCurrentPlayer(activity.getApplicationContext());
        ArrayList<Mission> missionList = getAllMissionsOfType(categoryID);

        boolean result = false;

        for (Mission mission : missionList) {
            ArrayList<MissionRecord> missionRecords = MissionRecord.getCompletedMissionRecords(player, mission.getCode(), helper);

            if (missionRecords.size() > 0)  {
                result = true;
                break;
            }
        }

        return result;
    }
    
    
    public String getRadioMissionCodeForMission(final String storyMissionCode) {
        if (DLOG) Log.i(TAG, "getRadioMissionCodeForMission()");

        String radioMissionCode = null;

        Mission mission = MissionProvider.INSTANCE.findMission(storyMissionCode);

        if (mission != null) {
            // Each of the three mission types maps to a fixed radio mission code; any other type,
            // or an unknown story code, gives null.
            if (mission.getMissionType() == Mission.TYPE_CLASSIC) {
                radioMissionCode = "RA-S1";

            } else if (mission.getMissionType() == Mission.TYPE_Z2) {
                radioMissionCode = "Z2-RA-1";

            } else if (mission.getMissionType() == Mission.TYPE_Z3) {
                radioMissionCode = "Z3-RA-1";
            }
        }

        return radioMissionCode;
    }
    
    /**
     * True as soon as at least one mission reports AUDIO_VER_MISMATCH.
     */
    public boolean isAssetPackUpdateRequired() {
        boolean result = false;
        ArrayList<String> obsoleteMissions = getObsoleteAssetPackMissions();

        if (!obsoleteMissions.isEmpty()) result = true;

        return result;
    }

    public ArrayList<String> getObsoleteAssetPackMissions() {
        ArrayList<String> obsoleteMissionCodes = new ArrayList<String>();

        if (missions != null) {

            for (Map.Entry<String, Mission> entry : missions.entrySet()) {
                Mission mission = entry.getValue();

                // Codes are taken from the map keys, in map order; before initialisation the
                // result is empty.
                if (mission.getUpdateReason() == Mission.UPDATE_REASON.AUDIO_VER_MISMATCH) {
                    obsoleteMissionCodes.add(entry.getKey());
                }
            }
        }

        return obsoleteMissionCodes;
    }

    /**
     * must be called synchronously to ensure the mission script scenes are loaded!
     * @param missionCode
     */
    public boolean loadMissionScript(Context context, String missionCode) {
        // Reads the mission's installed script and stores its parsed parts on the mission. It
        // returns false, and leaves the mission unchanged, when no script file is installed or
        // reading gives null.
        if (DLOG_SCRIPT_LOAD) Log.i(TAG, "loadMissionScript()");

        boolean isLoaded;

        // Reads the map without a null check; an unknown code or an uninitialised provider makes
        // the getScriptFile call below throw.
        Mission mission = missions.get(missionCode);

        if (DLOG_SCRIPT_LOAD) {
            Log.d(TAG, "Mission: " + missionCode);
        }

        // load file
        String missionScriptJSONString = null;

        File script = mission.getScriptFile().getInstalledFile();

        if (script != null) {
            if (DLOG_SCRIPT_LOAD) Log.i(TAG, "Got mission script, begin reading...");
            missionScriptJSONString = JSONHelper.readLocalJSONAsString(script);

        } else {
            if (DLOG_SCRIPT_LOAD) Log.e(TAG, "No Script file on disk!!!");
        }

        if (DLOG_SCRIPT_LOAD) Log.w(TAG, "missionScriptJSONString:\n " + missionScriptJSONString);

        if (missionScriptJSONString != null) {

            // Each parser parses the whole string again on its own. The scene parse also sets the
            // kernel, and a parser that swallowed an error still stores its empty or partial
            // result.
            mission.setScenes(parseMissionScriptScenes(missionScriptJSONString));
            mission.setIFTDict(parseMissionScriptFrequencyTables(missionScriptJSONString));
            mission.setStartingDecisions(parseMissionScriptStartingDecisions(missionScriptJSONString));


            // True means a script was read, not that every part parsed; check the stored scenes
            // and tables for content.
            isLoaded = true;
        } else {
            isLoaded = false;
        }


        return isLoaded;
    }
    
    // === MISSION CATEGORY ===
    public void loadMissionCategories(final Context context) {
        // Loads the bundled mission_groups.json asset. It sets the categories, then hands the pass
        // product codes and multipasses to BillingManager.
        if (DLOG) Log.d(TAG, "loadMissionCategories()");

        try {
            final String missionGroupString = RawStringHelper.getAsset(context, "shared/JSON/mission_groups.json");
            final MissionGroups groups = MissionGroups.createFromJsonString(missionGroupString);

            // The categories are replaced as a whole. On a JsonSyntaxException this line is not
            // reached, so the previous categories stay (null on the first call) and billing is not
            // updated.
            mCategories = groups.getCategories();


            ArrayList<String> passesOfInterest = groups.getPassesOfInterest();
            
            // update the billing manager with the updated product code list!
            BillingManager.setProductsCodes(passesOfInterest);



            MultipassItem[] multipasses = groups.getMultipassItems();

            BillingManager.setMulitpasses(multipasses);

            // debugging output
            if (DLOG_CATEGORIES) {
                Log.w(TAG, "Categories");
                for (MissionCategoryItem item : mCategories) {
                    Log.w(TAG, item.toString());
                }
            }

            if (DLOG_PASS_INTEREST) {
                Log.w(TAG, "Passes Of Interest");
                for (String passCode : passesOfInterest) {
                    Log.w(TAG, "\t " + passCode);
                }
            }

            if (DLOG_MULTI_PASS) {
                Log.w(TAG, "Multipasses");
                for (MultipassItem multipass : multipasses) {
                    Log.w(TAG, "\t " + multipass.toString());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until loadMissionCategories succeeds; callers that loop over it need that call first.
     */
    public MissionCategoryItem[] getAllCategories() {
        return mCategories;
    }

    /**
     * Keeps, in their original order, only categories with at least one visible list item.
     */
    public MissionCategoryItem[] getAllVisibleCategories() {
        ArrayList<MissionCategoryItem> visibleCategoriesList = new ArrayList<MissionCategoryItem>();

        for (MissionCategoryItem item : mCategories) {
            ArrayList<MissionListItem> missionsList = item.getVisibleMissionListItems();
            if (!missionsList.isEmpty()) {
                visibleCategoriesList.add(item);
            }
        }


        // Sized to the list, so toArray fills this array instead of allocating a new one.
        MissionCategoryItem[] visibleCategories = new MissionCategoryItem[visibleCategoriesList.size()];
        return visibleCategoriesList.toArray(visibleCategories);
    }

    /**
     * Collects every list item, visible or not, category by category. This is the set
     * updateMissions reloads.
     */
    public ArrayList<MissionListItem> getAllMissionListItems() {
        ArrayList<MissionListItem> missionListItems = new ArrayList<MissionListItem>();

        for (MissionCategoryItem category : MissionProvider.INSTANCE.getAllCategories()) {
            missionListItems.addAll(category.getAllMissionListItems());
        }

        return missionListItems;
    }

    /**
     * Returns the mission from the given list that appears as the first mission of the most recent
     * run. Runs whose mission is not in the list are skipped, and null comes back if none match.
     */
    private Mission getLastPlayedMission(final ZombiesRunMainActivity activity, final ArrayList<Mission> missions) {
        Mission lastPlayedMission = null;
        HashMap<String, Mission> missionsHashMap = new HashMap<>();

        /**missionsHashMap repackages the missions list by its Mission Code so we can
         * search for the most-likely-last-played-mission-in-a-category*/
        for (final Mission mission: missions) {
            // Keyed by code, so a run matches by mission code. If the list holds two missions with
            // one code, the later one is kept.
            missionsHashMap.put(mission.getCode(), mission);
        }

        final ActivityReport playerActivityReport = activity.getActivityReport();
        final ArrayList<RunStatistics> runStatsList = playerActivityReport.getRunStatistics();

        /* start at end of the list of run stats where we'll find most-recent run first */
        final ListIterator<RunStatistics> iterator = runStatsList.listIterator(runStatsList.size());

        // Walks backwards because the newest run is at the end. With runs [A, B, X] and list {A,
        // B}, X is skipped and B is returned.
        while (iterator.hasPrevious()) {
            final RunStatistics stat  = iterator.previous();

            lastPlayedMission = missionsHashMap.get(stat.getFirstMissionCode());
            if (lastPlayedMission != null) break;
        }

        return lastPlayedMission;
    }

    public Mission getSuggestedNextMission(final ZombiesRunMainActivity activity) {
        Mission suggestedNextMission = null;

        final ArrayList<ArrayList<Mission>> allVisibleCategoryMissions = new ArrayList<>();
        final ArrayList<Mission> allVisibleMissions = new ArrayList<>();

        // Also needs mCategories loaded. Each category's visible missions are kept separately for
        // rules 1 and 2, and together for rule 4.
        for (final MissionCategoryItem category : mCategories) {
            final ArrayList<Mission> visibleMissions = category.getAllVisibleMissions();
            allVisibleCategoryMissions.add(visibleMissions);
            allVisibleMissions.addAll(visibleMissions);
        }

        // Categories are tried in order. The first one whose last played mission is unfinished, or
        // completed with a following mission, decides the result.
        for (final ArrayList<Mission> missions : allVisibleCategoryMissions) {
            final Mission lastPlayedMissionInList = getLastPlayedMission(activity, missions);
            if (lastPlayedMissionInList == null) continue;
            if (!hasCompletedLastRunForMission(activity, lastPlayedMissionInList)) {
                // Rule 1: resume the last played mission if its last run wasn't completed
                suggestedNextMission = lastPlayedMissionInList;
                break;
            } else {
                final int lastPlayedMissionIndex = missions.indexOf(lastPlayedMissionInList);
                if (lastPlayedMissionIndex == -1) {
                    continue;
                }

                // With category [M1, M2, M3] and a completed last run of M2, the index is 1, so M3
                // is suggested. A completed M3 has no successor, so the next category is tried.
                if (lastPlayedMissionIndex + 1 < missions.size()) {
                    // Rule 2: the mission following the last played one
                    suggestedNextMission = missions.get(lastPlayedMissionIndex + 1);
                    break;
                } else {
                    continue;
                }
            }
        }

        if (suggestedNextMission == null) {
            // Rule 3: the first mission never completed
            missionsLoop:
            for (final ArrayList<Mission> missions : allVisibleCategoryMissions) {
                // Missions are checked across categories in display order, so the earliest
                // never-completed visible mission wins.
                for (final Mission mission : missions) {
                    if (!hasEverCompletedMission(activity, mission)) {
                        suggestedNextMission = mission;
                        break missionsLoop;
                    }
                }
            }
        }

        // Reached only when every visible mission has been completed at least once and no category
        // offered an unfinished or following mission.
        if (suggestedNextMission == null) {
            // Rule 4: the first mission of the category holding the last played mission
            final Mission lastPlayedMission = getLastPlayedMission(activity, allVisibleMissions);

            loop:
            for (final ArrayList<Mission> missions : allVisibleCategoryMissions) {
                // If nothing was ever played, lastPlayedMission is null, no category matches, and
                // the method returns null.
                if (missions.contains(lastPlayedMission)) {
                    // Safe to take index 0 here, because this list contains the last played
                    // mission and so is not empty.
                    suggestedNextMission = missions.get(0);
                    break loop;
                }
            }
        }

        return suggestedNextMission;
    }

    public boolean hasEverCompletedMission(final ZombiesRunMainActivity activity, final Mission mission) {
        final ActivityReport playerActivityReport = activity.getActivityReport();
        final Statistics aggregateStatistics = playerActivityReport.getTotalStatistics();

        // Uses the player's lifetime totals, so any completion in any run counts; zero means never
        // completed.
        final int value = aggregateStatistics.getAggregatedData("StatisticsEventTypeCompletedMission", mission.getCode());

        return value != 0;
    }

    /** Looks to the user's ActivityReport to determine if they've completed their last Run for the given mission
     @param activity the current running activity
     @param mission the mission to check against
     @return true if they have completed the last Run for the mission, or false if they've either completed none or not the last Run
     */
    public boolean hasCompletedLastRunForMission(final ZombiesRunMainActivity activity, final Mission mission) {
        // Only the newest run that started with this mission is checked; older runs never change
        // the answer. With runs [M1 completed, M1 abandoned], the result is false.
        boolean result = false;

        final ActivityReport playerActivityReport = activity.getActivityReport();
        final ArrayList<RunStatistics> runStatsList = playerActivityReport.getRunStatistics();

        /* start at end of the list of run stats where we'll find most-recent run first */
        final ListIterator<RunStatistics> iterator = runStatsList.listIterator(runStatsList.size());

        while(iterator.hasPrevious()) {
            final RunStatistics stats = iterator.previous();
            // Runs are matched on their first mission code, ignoring case.
            if (!mission.getCode().equalsIgnoreCase(stats.getFirstMissionCode())) continue;

            final int value = stats.getAggregatedData("StatisticsEventTypeCompletedMission", mission.getCode());

            if (value == 0) {
                result = false;
            } else {
                result = true;
            }

            // Stops at the first matching run. If there is no matching run, result stays false.
            break;
        }

        return result;
    }

    public MissionListItem getMissionListFromMission(Mission targetMission) {

        MissionListItem missionListItem = null;


        // Only visible list items are searched, so a mission held only in hidden items gives null.
        for (MissionCategoryItem category : MissionProvider.INSTANCE.getAllCategories()) {
            final ArrayList<MissionListItem> visibleMissionListItems = category.getVisibleMissionListItems();

            for (MissionListItem item : visibleMissionListItems) {
                if (item.getMissions().contains(targetMission)) {
                    missionListItem = item;
                    break;
                }
            }

            // The inner break only leaves the item loop; this check stops the category loop once
            // an item is found.
            if (missionListItem != null) break;
        }

        return missionListItem;
    }

    /**
     * Like getMissionListFromMission, but returns the category that holds the first visible list
     * item containing the mission, or null.
     */
    public MissionCategoryItem getCategoryFromMission(final Mission targetMission) {

        MissionCategoryItem category = null;

        for (MissionCategoryItem cat : MissionProvider.INSTANCE.getAllCategories()) {
            final ArrayList<MissionListItem> visibleMissionListItems = cat.getVisibleMissionListItems();

            boolean found = false;
            for (MissionListItem item : visibleMissionListItems) {
                if (item.getMissions().contains(targetMission)) {
                    category = cat;
                    found = true;
                    break;
                }
            }

            if (found) break;
        }

        return category;
    }
    
    // Like getCategoryFromMission, but searches all mission list items, not only the visible ones.
    public MissionCategoryItem getCategoryFromAnyMission(final Mission targetMission) {

        // Returns null when no list item in any category contains the mission.
        MissionCategoryItem category = null;

        for (MissionCategoryItem cat : MissionProvider.INSTANCE.getAllCategories()) {
            final ArrayList<MissionListItem> visibleMissionListItems = cat.getAllMissionListItems();

            boolean found = false;
            for (MissionListItem item : visibleMissionListItems) {
                if (item.getMissions().contains(targetMission)) {
                    category = cat;
                    found = true;
                    break;
                }
            }

            if (found) break;
        }

        return category;
    }
    
	/**
	 * Finds the most recent scene whose audio finished, for the player's latest record of this
	 * mission. If that record has none, it follows each record's previous UUID back until one
	 * does. It returns null when there is no record, the chain ends, or a previous record cannot
	 * be found.
	 */
	public String getLastPlayedSceneCode(final ZombiesRunMainActivity activity, final String missionCode) {
		if (DLOG_LAST_PLAYED_SCENE) Log.i(TAG, "getLastPlayedSceneCode()");

		String lastSceneCode = null;

		final DatabaseHelper helper = activity.getDatabaseHelper();

		final Player player = helper.getCurrentPlayer(activity.getApplicationContext());

		// inspect each mission record and check for completed scenes
		Date lastSceneHeard = new Date(Long.MIN_VALUE);

		// Starts from the player's most recent record for this mission; with none, the method
		// returns null.
		MissionRecord missionRecord = MissionRecord.getMostRecentMissionRecord(player, missionCode, helper);

		if (missionRecord != null) {
			if (DLOG_LAST_PLAYED_SCENE) Log.i(TAG, "Found recent MissionRecord found for " + missionCode);

			// walk back through previous mission records until a completed scene is found
			while (lastSceneCode == null) {

				if (DLOG_LAST_PLAYED_SCENE) Log.d(TAG, "Inspect this mission record's events");

				// inspect this missionRecord's events
				for (MissionEvent missionEvent : missionRecord.getMissionEvents()) {
					// Only scene-started events are considered; the type check makes the cast
					// after Event.upgrade valid.
					if (missionEvent.getEventType() == Event.EventType.SCENESTARTED) {
						SceneStartedEvent sceneStartedEvent = (SceneStartedEvent) Event.upgrade(missionEvent);

						if (sceneStartedEvent.getAudioCompleted()) {
							// Within a record the event with the latest time wins; an event with
							// the same time as the current best does not replace it.
							if (sceneStartedEvent.getTime().after(lastSceneHeard)) {
								lastSceneCode = sceneStartedEvent.getCode();
								lastSceneHeard = sceneStartedEvent.getTime();
							}
						}
					}
				}

				// lastSceneHeard is carried across records, but it only changes when a scene is
				// found, which ends the loop. Each earlier record is therefore compared against
				// the starting minimum date.
				if (lastSceneCode == null) {
					if (DLOG_LAST_PLAYED_SCENE) Log.d(TAG, "Still no scene code...");

					// check mission record's previous UUID
					final String previousUUID = missionRecord.getPrevious();

					if (previousUUID != null) {
						missionRecord = MissionRecord.findMissionRecord(previousUUID, player, helper);

						if (missionRecord == null) {

							if (DLOG) Log.w(TAG, "No MissionRecord for previous UUID!!! Return null!");
							// no MissionRecord for previous UUID! Return null
							break;
						}

					} else {
						if (DLOG_LAST_PLAYED_SCENE) Log.w(TAG, "No Previous UUID for this mission record!!! Return null!");
						// no previous UUID for this mission record! Return null
						break;
					}
				} else {
					if (DLOG_LAST_PLAYED_SCENE) Log.d(TAG, "GOT lastSceneCode! " + lastSceneCode);
				}
			}
		} else {
			if (DLOG_LAST_PLAYED_SCENE) Log.i(TAG, "no recent MissionRecord found for " + missionCode);
		}

		return lastSceneCode;
	}
    
    // ===== DEBUG ONLY METHODS =====

    @Deprecated
    public boolean debugUpdateMission(Mission mission, JSONObject missionUpdateData, boolean isInstalledContent) {
        // Exposes the private updateMission, so it always returns true.
        return updateMission(mission, missionUpdateData, isInstalledContent);
    }


    @Deprecated
    public LinkedHashMap<String, Scene> debugParseMissionScriptScenes(String jsonAsString) {
        // Returns null only if the wrapped call itself throws; the private parser already catches
        // its own parse errors.
        if (DLOG) Log.d(TAG, "debugParseMissionScriptScenes()");

        LinkedHashMap<String, Scene> results = null;
        try {
            results = parseMissionScriptScenes(jsonAsString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    @Deprecated
    public void debugClearMissions() {
        // Makes missionsReady false, so the next initialiseMissions builds a new map. Categories
        // and listeners are left alone.
        missions = null;
    }

    // == MISSION UPDATE TESTING ==

    // debug override methods
    public static final boolean debugMissionUpdateState = false;
    /**
     * Fixed debug switches; only debugForceUpdateReason can be changed at runtime.
     */
    public static final boolean debugForceCriticalUpdate  = false;
    private static final boolean debugLogMissionContent  = false;
    private static final boolean debugLogUpdateMission = false;
    private static final boolean debugOverviewNotices = false;
    public static Mission.UPDATE_REASON debugForceUpdateReason = Mission.UPDATE_REASON.NONE;


    @Deprecated
    public static void debugApplyDebugMissionUpdateState(Mission mission) {
        // Logs a warning on every call, then forces the static update reason and critical flag
        // onto the given mission.
        Log.w(TAG, "*** debugApplyDebugMissionUpdateState() " + mission.getCode());
        mission.debugForceUpdateType(debugForceUpdateReason);
        mission.debugSetUpdateCritical(debugForceCriticalUpdate);
    }


    public MissionCategoryItem getCategory(String id) {
        MissionCategoryItem categoryItemFound = null;
        // Linear search by identifier using equals; a null or unknown id gives null, and
        // categories must already be loaded.
        for (MissionCategoryItem categoryItem : mCategories) {
            if (categoryItem.getIdentifier().equals(id)) {
                categoryItemFound = categoryItem;
                break;
            }
        }
        return categoryItemFound;
    }

    @Deprecated
    public ArrayList<StartingDecision> debugParseMissionScriptStartingDecisions(String jsonString) {
        // Exposes the private parser without catching anything, so its parse exceptions reach the
        // caller.
        return parseMissionScriptStartingDecisions(jsonString);
    }

}
