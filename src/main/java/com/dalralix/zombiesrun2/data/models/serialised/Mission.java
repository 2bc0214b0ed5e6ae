package com.dalralix.zombiesrun2.data.models.serialised;

import android.util.Log;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ScriptFile;
import com.dalralix.zombiesrun2.utils.system.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mission parsed from one TOC entry, plus the device-side state for it: whether it is installed,
 * its local and server content versions, the update flags derived from them, and the passes that
 * unlock it.
 */
public class Mission {

	private static final String TAG = "Mission";

	private static final boolean DLOG_CONT_VERS = false;
	private static final boolean DLOG_PREREQS = false;

	private static final boolean debugLog = false;
	public static final int TYPE_UNKNOWN = -1;
	public static final int TYPE_CLASSIC = 0;
	public static final int TYPE_GRINDABLE = 1;
	public static final int TYPE_AMBIENT = 2;
	public static final int TYPE_RACE = 3;
	public static final int TYPE_Z5K = 4;
	public static final int TYPE_Z2 = 5;
	public static final int TYPE_AIRDROP = 6;
	public static final int TYPE_Z3 = 7;
	public static final int TYPE_INTERVAL = 8;
	public static final int TYPE_DEBUG = 9;
	public static final String MISSION_1 = "M-E01";

	public static final String RADIO_CODE_S1 = "RA-S1";
	public static final String RADIO_CODE_S2 = "Z2-RA-1";
	public static final String RADIO_CODE_S3 = "Z3-RA-1";

	/** Records the update required for a mission.*/
	public enum UPDATE_REASON {
		/** Reason no update required. */
		NONE,
		/** Reason an update is required is because the local script version does not match the current script version. */
		SCRIPT_VER_MISMATCH,
		/** Reason an update is required because the current build isn't compatible with the content on the server. */
		TARGET_VER_MISMATCH,
		/** Reason an update is required because the local audio version does not match the current audio version. */
		AUDIO_VER_MISMATCH
	};

	private int seq;
	private int missionType;

	public static final String CODE_LIST_KEY = "codelist";
	public static final String WORKOUT_ID = "workout_id";
	public static String CONTENT_VER_KEY = "content_versions";
	public static String TARGET_VER_KEY = "target_version";
	public static final String STARTING_DECISION = "starting_decision";

	private boolean isFree = false;
	private String code;
	private String name;
	private String kernel;
	private int archiveSizeFromTOC;
	private String playerCode;
	private String shortCode;
	private Prerequisites prerequisites;
	private String summary;
	private AssetPack assetPack;
	private ScriptFile scriptFile;
	private HashMap<String, Scene> scenes;
	private ArrayList<StartingDecision> mStartingDecisions;

	private ContentVersion mLocalContentVersion;//The version of the content on this phone. This can be lower than the version on the server.
	private ContentVersion mServerContentVersion = new ContentVersion();
	private UPDATE_REASON updateReason = UPDATE_REASON.NONE;
	private boolean updateCritical = false;
	private boolean updateAudio = false, updateScript = false;
	private TargetVersion mTargetVersion;

	//---------------------------------------------------------------------
	//-- Information transient to the device---------------------------------------------------
	//---------------------------------------------------------------------

	private boolean mIsInstalled = false;// False until the installed storage type is set
	/**
	 * getAcceptablePasses hands out this set itself, so changes a caller makes to it land here.
	 */
	private HashSet<String> acceptedPasses = new HashSet<String>();
	private Map<String, HashMap<String, Float>> mIFTDict;

	/**
	 * Order matters. setMissionData fills archiveSizeFromTOC before the AssetPack is built from
	 * it. setTargetVersion must run before setServerContentVersion, because that setter calls
	 * refreshUpdateFlags, which reads mTargetVersion.
	 */
	public Mission(JSONObject structureJSON) throws JSONException {
		mIsInstalled = false;
		resetUpdateFlags();
		archiveSizeFromTOC = 0;//Default value if the TOC has no archive size

		setMissionData(structureJSON);
		setTargetVersion(new TargetVersion());
		setServerContentVersion(new ContentVersion());

		assetPack = new AssetPack(archiveSizeFromTOC, this);
		scriptFile = new ScriptFile(this);
	}

	/**
	 * Collects the prerequisite missions that the player has not started yet.
	 * Prerequisites whose mission is unknown to the mission provider are ignored.
	 * @param player The current player, this is used to get mission records.
	 * @param dbHelper The database.
	 * @return The codes of the failing prerequisite missions, empty if all are passed.
	 */
	public ArrayList<String> hasPassedPrerequisities(Player player, DatabaseHelper dbHelper) {
		// An empty list means every known prerequisite has been started. The contains check keeps
		// a code listed twice in the TOC from being reported twice.
		ArrayList<String> failingPrereqs = new ArrayList<>();
		//Check prereqs are passed by current player
		if (prerequisites != null && prerequisites.startedAllOf != null) {
			for (String missionCode : prerequisites.startedAllOf) {
				Mission prereqCheckMission = MissionProvider.INSTANCE.findMission(missionCode);
				// A code the provider does not know is skipped, so it can never block this
				// mission.
				if (prereqCheckMission != null) {
					MissionRecord prereqCheckRecord = MissionRecord.getMostRecentMissionRecord(player, missionCode, dbHelper);
					if ((prereqCheckRecord == null) && !failingPrereqs.contains(missionCode)) {
						failingPrereqs.add(missionCode);
					}
				}
			}
		}
		return failingPrereqs;
	}

	public Set<String> getAcceptablePasses() {
		return acceptedPasses;
	}

	public int getSceneCount() {
		return scenes.size();
	}

	public void clearAcceptablePasses() {
		acceptedPasses.clear();
	}

	public void addAcceptablePasses(ArrayList<String> acceptablePasses) {
		for (String passCode : acceptablePasses) {
			acceptedPasses.add(passCode);
		}
	}

	/**
	 * A null storage type marks the mission as not installed. It is still passed on, so the asset
	 * pack forgets its old location.
	 */
	public void setInstalled(StorageManager.STORAGE_TYPE installedStorageType) {
		mIsInstalled = (installedStorageType != null);
		assetPack.setCurrentStorageType(installedStorageType);
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	public boolean isUpdating() {
		// True only while a download runs for content that is already out of date. A first
		// download alone does not count.
		return isUpdateRequired() && isDownloading();
	}

	public boolean isDownloading() {
		return getCurrentDownload() != null;
	}

	public Download getCurrentDownload() {
		Download download = assetPack.getDownload();
		return download;
	}

	//---------------------------------------------------------------------
	//-- Mission data----------------------------------------
	//---------------------------------------------------------------------

	/**
	 * Sets all of the missions data as parsed from the TOC file.
	 *
	 * @param missionData JSONObject with the mission data
	 * @throws JSONException
	 */
	public void setMissionData(JSONObject missionData) throws JSONException {
		// code, missiontype, name, playercode, seq, shortcode and summary are required: getString
		// and getInt throw JSONException when they are missing. archive_size, prerequisites and
		// free_to_download are optional and keep their previous values when absent.
		code = missionData.getString("code");

		if (missionData.has("archive_size")) {
			archiveSizeFromTOC = missionData.getInt("archive_size");
		}

		if (missionData.has("prerequisites")) {
			JSONObject prereqJson = missionData.getJSONObject("prerequisites");

			if (prereqJson.has("startedAllOf")) {
				JSONArray startedAllOfJson = prereqJson.getJSONArray("startedAllOf");

				// A later call replaces startedAllOf but reuses the holder. A prerequisites object
				// without startedAllOf leaves the old list in place.
				if (prerequisites == null) {
					prerequisites = new Prerequisites();
				}
				prerequisites.startedAllOf = new String[startedAllOfJson.length()];
				for (int i = 0; i < startedAllOfJson.length(); i++) {
					prerequisites.startedAllOf[i] = startedAllOfJson.getString(i);
				}
			}
		}

		//Check each type before storing, so we know if we are failing on new types
		String type = missionData.getString("missiontype");
		missionType = getTypeFromString(type);

		// An unknown type is logged rather than thrown, so the mission still loads with
		// TYPE_UNKNOWN (-1).
		if (missionType < 0) {
			if (type == null) {
				type = "null";
			}
			Log.e(TAG, "Error, unknown MISSION TYPE!!! " + type);
		}

		name = missionData.getString("name");
		playerCode = missionData.getString("playercode");
		seq = missionData.getInt("seq");
		shortCode = missionData.getString("shortcode");
		summary = missionData.getString("summary");
		
		if(missionData.has("free_to_download")){
			isFree = missionData.getBoolean("free_to_download");
		}
	}

	/**
	 * Any value outside the TYPE_ constants, including TYPE_UNKNOWN, gives "TYPE_UNKNOWN".
	 */
	public static String getTypeAsString(int type) {
		String typeString = "TYPE_UNKNOWN";

		if (type == TYPE_CLASSIC) typeString = "TYPE_CLASSIC";
		else if (type == TYPE_GRINDABLE) typeString = "TYPE_GRINDABLE";
		else if (type == TYPE_AMBIENT) typeString = "TYPE_AMBIENT";
		else if (type == TYPE_RACE) typeString = "TYPE_RACE";
		else if (type == TYPE_Z5K) typeString = "TYPE_Z5K";
		else if (type == TYPE_Z2) typeString = "TYPE_Z2";
		else if (type == TYPE_Z3) typeString = "TYPE_Z3";
		else if (type == TYPE_INTERVAL) typeString = "TYPE_INTERVAL";
		else if (type == TYPE_DEBUG) typeString = "TYPE_DEBUG";
		else if (type == TYPE_AIRDROP) typeString = "TYPE_AIRDROP";

		return typeString;
	}

	/**
	 * Matching is exact and case-sensitive: "Story" gives TYPE_UNKNOWN. type must not be null.
	 */
	public static int getTypeFromString(String type) {
		int missionType = TYPE_UNKNOWN;

		if (type.equals("story")) missionType = TYPE_CLASSIC;
		else if (type.equals("grindable")) missionType = TYPE_GRINDABLE;
		else if (type.equals("ambient")) missionType = TYPE_AMBIENT;
		else if (type.equals("race")) missionType = TYPE_RACE;
		else if (type.equals("z5k")) missionType = TYPE_Z5K;
		else if (type.equals("z2")) missionType = TYPE_Z2;
		else if (type.equals("z3")) missionType = TYPE_Z3;
		else if (type.equals("interval")) missionType = TYPE_INTERVAL;
		else if (type.equals("debug")) missionType = TYPE_DEBUG;
		else if (type.equals("airdrop")) missionType = TYPE_AIRDROP;

		return missionType;
	}

	//---------------------------------------------------------------------
	//-- Mission content version----------------------------------------
	//---------------------------------------------------------------------

	/**
	 * Gets the mission's local content version.
	 *
	 * @return The local content version.
	 */
	public ContentVersion getLocalContentVersion() {
		return mLocalContentVersion;
	}

	/**
	 * Set the local content version.
	 *
	 * @param newContentVersion The new content version.
	 */
	public void setLocalContentVersion(ContentVersion newContentVersion) {
		mLocalContentVersion = newContentVersion;
		refreshUpdateFlags();
	}

	/**
	 * Sets the server content version. Server content version is as published by the server.
	 *
	 * @param newContentVersion The new content version.
	 */
	public void setServerContentVersion(ContentVersion newContentVersion) {
		mServerContentVersion = newContentVersion;
		refreshUpdateFlags();
	}

	/**
	 * Gets the server content version. Server content version is as published by the server.
	 *
	 * @return The server content version.
	 */
	public ContentVersion getServerContentVersion() {
		return mServerContentVersion;
	}

	/**
	 * Resets the flags for updating the content for the mission.
	 */
	public void resetUpdateFlags() {
		updateCritical = false;
		updateAudio = false;
		updateScript = false;
		updateReason = UPDATE_REASON.NONE;
	}

	/**
	 * Is the current build outside the target version range of the content.
	 *
	 * @return True for content version mismatch.
	 */
	public boolean isTargetVersionMismatch() {
		boolean mismatch = false;

		// Both bounds are inclusive. With min 100 and max 120, builds 100 to 120 match, while 99
		// and 121 mismatch. mTargetVersion must be set before this is called.
		if (Constants.BUILD_NUMBER < mTargetVersion.getMin() || Constants.BUILD_NUMBER > mTargetVersion.getMax()) {
			mismatch = true;
		}

		return mismatch;
	}

	/**
	 * Refresh the flags determining if the user has the latest content version.
	 */
	public void refreshUpdateFlags() {
		// Every flag is rebuilt from scratch, so a flag set by an earlier call cannot linger.
		resetUpdateFlags();
		UPDATE_REASON updateScriptReason = UPDATE_REASON.NONE;
		boolean targetVersionMismatch = isTargetVersionMismatch();

		// With no local content nothing is installed to update, so every flag stays false, even
		// when the build is outside the target range.
		if (mLocalContentVersion != null) {
			// Client Script version
			if (mLocalContentVersion.getScriptVersion() < mServerContentVersion.getScriptVersion())
				// Server script version higher than local script version.
				updateScriptReason = UPDATE_REASON.SCRIPT_VER_MISMATCH;
			else if (targetVersionMismatch)
				// Target version mismatch
				updateScriptReason = UPDATE_REASON.TARGET_VER_MISMATCH;
			updateScript = updateScriptReason != UPDATE_REASON.NONE;

			// Audio version
			updateAudio = mLocalContentVersion.getAudioVersion() < mServerContentVersion.getAudioVersion();

			// Critical content version
			updateCritical = mLocalContentVersion.getCriticalContent() < mServerContentVersion.getCriticalContent();
		}
		else {
			updateScript = false;
			updateAudio = false;
			updateCritical = false;
		}

		// Audio takes precedence for the reported reason, but updateScript keeps its own value.
		// For example, local script 3 and audio 2 against server 4 and 3 give reason
		// AUDIO_VER_MISMATCH with both updateAudio and updateScript true.
		if (updateAudio) updateReason = UPDATE_REASON.AUDIO_VER_MISMATCH;
		else if (updateScript) updateReason = updateScriptReason;
		else updateReason = UPDATE_REASON.NONE;

		// The critical flag only has meaning alongside a real update. With critical content 1
		// against 2 but equal script and audio versions, it is cleared.
		if (!isUpdateRequired()) {
			updateCritical = false;
		}
	}

	/**
	 * True if an update is required. This is this case if either script or audio versions are different.
	 *
	 * @return True if an update is required either for script or audio update.
	 */
	public boolean isUpdateRequired() {
		return (updateReason != UPDATE_REASON.NONE);
	}

	/**
	 * Gets the update reason.
	 *
	 * @return The update reason, if required.
	 */
	public UPDATE_REASON getUpdateReason() {
		return updateReason;
	}

	/**
	 * True if the update required is critical.
	 *
	 * @return True if the update is critical.
	 */
	public boolean isUpdateCritical() {
		return updateCritical;
	}

	/**
	 * True if the audio update of the content is required.
	 *
	 * @return True if the update of the audio content is required.
	 */
	public boolean isUpdateAudio() {
		return updateAudio;
	}

	/**
	 * True if the script update of the content is required.
	 *
	 * @return True if the update of the script content is required.
	 */
	public boolean isUpdateScript() {
		return updateScript;
	}

	/**
	 * Gets the content version for the current mission.
	 *
	 * @return Local version if not null else the server version.
	 */
	public ContentVersion getContentVersion() {
		return (mLocalContentVersion != null) ? mLocalContentVersion : mServerContentVersion;
	}

	//---------------------------------------------------------------------
	//-- Target version---------------------------------------------------
	//---------------------------------------------------------------------

	/**
	 * Get the builds that this content is compatible with.
	 * @return The target version.
	 */
	public TargetVersion getTargetVersion(){
		return mTargetVersion;
	}

	/**
	 * Set the target versions that this content is compatible with.
	 * @param targetVersion The target version.
	 */
	public void setTargetVersion(TargetVersion targetVersion) {
		mTargetVersion = targetVersion;
	}

	public void setKernel(String kernel) {
		this.kernel = kernel;
	}

	public String getKernel() {
		return kernel;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getPlayerCode() {
		return playerCode;
	}


	public void setPlayerCode(String playerCode) {
		this.playerCode = playerCode;
	}

	public int getMissionType() {
		return missionType;
	}

	public int getSeq() {
		return seq;
	}

	public String getSummary() {
		return summary;
	}

	public boolean isFree() {
		return isFree;
	}

	public boolean hasStartingDecisions() {
		return (mStartingDecisions != null && !mStartingDecisions.isEmpty());
	}

	public void setIFTDict(HashMap<String, HashMap<String, Float>> iftDict) {
		// Single get calls are synchronized from here on. Iterating the map would still need a
		// lock on it.
		mIFTDict = Collections.synchronizedMap(iftDict);
	}

	public Float getItemFrequencyValue(String iftTableCode, String itemCode) {
		Float result = null;
		HashMap<String, Float> iftTable = getIFT(iftTableCode);
		if (iftTable != null) {
			result = iftTable.get(itemCode);
		}

		return result;
	}

	public HashMap<String, Float> getIFT(String iftTableCode) {
		// setIFTDict must have run before this, because mIFTDict starts null. An unknown table
		// code gives null.
		return mIFTDict.get(iftTableCode);
	}

	public void setStartingDecisions(ArrayList<StartingDecision> decisions) {
		mStartingDecisions = decisions;
	}

	public ArrayList<StartingDecision> getStartingDecisions() {
		return mStartingDecisions;
	}

	public AssetPack getAssetPack() {
		return assetPack;
	}

	public ScriptFile getScriptFile() {
		return scriptFile;
	}

	public String getFormattedDownloadName() {
		return String.format("%s: %s", getPlayerCode(), getName());
	}

	public boolean hasScenes() {
		return (scenes != null && !scenes.isEmpty());
	}

	public boolean hasAssetPack() {
		return (getAssetPack().getZipFile() != null);
	}

	public HashMap<String, Scene> getScenes() {
		return scenes;
	}

	public void setScenes(LinkedHashMap<String, Scene> scenes) {
		// The previous map is emptied in place, so anyone still holding it from getScenes sees no
		// scenes.
		if (this.scenes != null) {
			this.scenes.clear();
		}
		this.scenes = scenes;
	}

	public Scene getScene(String sceneCode) {
		// Looks up by map key and needs scenes to be set. findScene instead matches each scene's
		// own code and returns null when scenes are unset.
		return scenes.get(sceneCode);
	}

	/**
	 * Use to fetch a scene by its code from the mission's scenes map.
	 *
	 * @param sceneCode Code of scene to look for
	 * @return the found Scene, null if it doesn't exist
	 */
	public Scene findScene(String sceneCode) {
		Scene sceneFound = null;

		if (scenes != null) {
			for (Map.Entry<String, Scene> entry : scenes.entrySet()) {
				Scene scene = entry.getValue();
				if (scene.getCode().equals(sceneCode)) {
					sceneFound = scene;
					break;
				}
			}
		} else {
			Log.e(TAG, "Called Mission.findScene() when scenes have not been assigned! Returning null");
		}

		return sceneFound;
	}

	public ArrayList<Scene> getAllScenes() {
		// Order follows the map's iteration order, which is insertion order for the LinkedHashMap
		// that setScenes takes. scenes must not be null.
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		for (Map.Entry<String, Scene> entry : this.scenes.entrySet()) {
			Scene scene = entry.getValue();
			scenes.add(scene);
		}

		return scenes;
	}

	public ArrayList<Scene> getAllScenes(int seq, int slice) {
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		for (Map.Entry<String, Scene> entry : this.scenes.entrySet()) {
			Scene scene = entry.getValue();
			if (seq == scene.getSeq() && slice == scene.getSlice()) {
				scenes.add(scene);
			}
		}

		return scenes;
	}

	public ArrayList<Scene> getAllScenes(String kernel) {
		ArrayList<Scene> scenes = new ArrayList<Scene>();
		for (Map.Entry<String, Scene> entry : this.scenes.entrySet()) {
			Scene scene = entry.getValue();
			// Each scene's kernel must be non-null here.
			if (scene.getKernel().equals(kernel)){
				scenes.add(scene);
			}
		}

		return scenes;
	}

	public String getShortcode() {
		return shortCode;
	}

	//---------------------------------------------------------------------
	//-- DEBUG----------------------------------------
	//---------------------------------------------------------------------

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Mission - (");
		sb.append("\n archiveSize: " + archiveSizeFromTOC);
		sb.append(",\n code: " + code);
		sb.append(",\n missionType: " + missionType);
		sb.append(",\n name: " + name);
		sb.append(",\n playerCode: " + playerCode);
		sb.append(",\n seq: " + seq);
		sb.append(",\n shortCode: " + shortCode);
		sb.append(",\n summary: " + summary);
		sb.append(",\n kernel: " + (kernel == null ? "null" : kernel));
		// Falls back to the server version when no local version exists.
		sb.append(",\n " + getContentVersion().toString());
		sb.append("\n )");
		return sb.toString();
	}

	public String toStringUpdateFlags() {
		String s = "";
		s += ",\n code: " + code;
		s += ",\n isUpdateAudio: " + isUpdateAudio();
		s += ",\n isUpdateScript: " + isUpdateScript();
		s += ",\n isTargetVersionMismatch: " + isTargetVersionMismatch();
		s += ",\n isUpdateCritical: " + isUpdateCritical();
		s += ",\n isUpdateRequired: " + isUpdateRequired();
		s += ",\n update reason: " + getUpdateReason().toString();
		return "Mission - (" + s + "\n )";
	}

	public String toStringContentVersions() {
		StringBuilder sb = new StringBuilder();
		sb.append("Mission - (");
		sb.append(",\n local content version: " + ((mLocalContentVersion != null) ? mLocalContentVersion.toString() : "NULL"));
		sb.append(",\n server content version: " + ((mServerContentVersion != null) ? mServerContentVersion.toString() : "NULL"));
		sb.append("\n )");
		return sb.toString();
	}

	@Deprecated
	public void debugPrintScenes() {
		for (Map.Entry<String, Scene> entry : scenes.entrySet()) {
			Scene scene = entry.getValue();
			Log.i(TAG, scene.toString());
		}
	}

	@Deprecated
	public void debugSetKernel(String kernel) {
		this.kernel = kernel;
	}

	@Deprecated
	public void debugForceUpdateType(UPDATE_REASON updateReason){
		// NONE only replaces the reason and leaves the audio and script flags as they were.
		this.updateReason = updateReason;
		if (updateReason == UPDATE_REASON.AUDIO_VER_MISMATCH) {
			updateAudio = true;
			updateScript = false;
			debugSetAutoDownloadOnExpand(false);
		}
		else if (updateReason == UPDATE_REASON.SCRIPT_VER_MISMATCH ||
				updateReason == UPDATE_REASON.TARGET_VER_MISMATCH) {
			updateAudio = false;
			updateScript = true;
			debugSetAutoDownloadOnExpand(true);
		}
	}

	@Deprecated
	public void debugSetUpdateCritical(boolean isUpdateCritical) {
		this.updateCritical = isUpdateCritical;
	}

	@Deprecated
	public void debugSetAutoDownloadOnExpand(boolean autoDownloadOnExpand) {
		debugAutoDownloadOnExpand = autoDownloadOnExpand;
	}

	@Deprecated
	public boolean debugGetAutoDownloadOnExpand() {
		return debugAutoDownloadOnExpand;
	}

	private boolean debugAutoDownloadOnExpand = false;

	class Prerequisites {
		/**
		 * Stays null until the TOC entry carries prerequisites.startedAllOf.
		 */
		String[] startedAllOf;
	}

}
