/*
 * Loads the bundled item and artefact JSON from the app assets into their provider singletons and
 * builds the mission list from a table of contents, preferring the copy downloaded into the web
 * folder over the bundled backup. It fetches the table of contents and news over the network, and
 * installs downloaded mission scripts and asset packs from the unprocessed-downloads folder into
 * their installed folders, checking that script and pack versions agree. Work that changes
 * missions is gated by mIsSafeForUpdates: while it is false, a finished TOC request or download
 * batch only sets a pending flag, and setSafeForUpdates(true) later replays that work. Every
 * mission refresh re-validates installed files and rewrites the installed-missions TOC on disk.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.models.serialised.ContentVersion;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.TableOfContents;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.providers.NewsProvider;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ScriptFile;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.ui.listeners.InstallListener;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;
import com.dalralix.zombiesrun2.utils.web.JSONRequest;
import com.dalralix.zombiesrun2.utils.web.JSONRequestListener;
import com.dalralix.zombiesrun2.utils.web.ZombieUrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Receives network results as a JSONRequestListener and download events as a
 * ZombieDownloadListener, and turns both into provider and file-system updates.
 */
public class DataManager implements JSONRequestListener, ZombieDownloadListener {
	private static final String TAG = "DataManager";
	
	/**
	 * Master debug switch; every flag below is ANDed with it, so all of them evaluate to false
	 * while this is false.
	 */
	private static final boolean DLOG = false;
	private static final boolean DLOG_MISSION_DATA_LOGGER = DLOG && false;
	private static final boolean DLOG_JSON_STRING = DLOG && false;
	private static final boolean DLOG_DOWNLOADED_TOC = DLOG && false;
	private static final boolean DLOG_NOTICES = DLOG && false;
	private static final boolean DLOG_SAFE_FOR_UPDATES = DLOG && false;
	
	/**
	 * Paths are relative to the assets root and are opened through AssetManager.
	 */
	private static final String LOCAL_ITEMS_JSON_PATH = "shared/JSON/items.json";
	private static final String LOCAL_ARTEFACTS_JSON_PATH = "shared/JSON/artefacts.json";
	/**
	 * Written by cacheTableOfContents into the preferred web subfolder and read back by
	 * getDownloadedToc.
	 */
	private static final String DOWNLOADED_TOC_FILENAME = "download_toc.json";
	
	/**
	 * Written by refreshInstalledMissionsTableOfContents after each refresh, and read by
	 * getInstalledMissionsToc.
	 */
	private static final String INSTALLED_MISSIONS_TOC_FILENAME = "installed_missions_toc.json";
	
	private static final boolean debugLogZombieDownloadListener = DLOG && false;
	
	private static final boolean debugLogInstallUnprocessedMissionScript = DLOG && true;
	
	private static final boolean debugLogValidateIntegrity = DLOG && false;
	
	private static final boolean debugLogRefreshMissions = DLOG && false;
	
	/**
	 * Each listener is notified after every completed JSON request, in the order it was added; the
	 * ArrayList allows the same listener to be added twice.
	 */
	private ArrayList<IDataListener> listeners;
	
	private Context mContext;
	
	/**
	 * Called only from onDownloadCompleted when a download batch is processed immediately; the
	 * deferred path through processPendingUpdates does not call it.
	 */
	private InstallListener mInstallListener;
	
	/**
	 * Static, so it is shared by every DataManager instance. Keyed by type, so it tracks at most
	 * one request per type. It is filled in onJSONRequestStart and emptied on complete, error or
	 * cancel.
	 */
	private static Map<JSONRequest.TYPE, JSONRequest> JSON_REQUEST_POOL = new HashMap<JSONRequest.TYPE, JSONRequest>();
	/**
	 * Written on each completion; nothing in this class reads it.
	 */
	private static Map<JSONRequest.TYPE, Date> LAST_TIME_JSON_RECEIVED = new HashMap<JSONRequest.TYPE, Date>();
	private static boolean DBG_TEST_MISSION_REFRESH = DLOG && false;
	
	/**
	 * Starts true, so work runs immediately until a caller sets it false.
	 */
	private boolean mIsSafeForUpdates = true;
	/**
	 * Set when a TOC arrives while updates are unsafe; cleared by loadCachedTableOfContents.
	 */
	private boolean mHasPendingTocDownload = false;
	/**
	 * Set when a download batch finishes while updates are unsafe; cleared by
	 * refreshMissionsWithLocalData.
	 */
	private boolean mHasUnprocessedDownloads = false;
	
	private static final boolean debugUseLocalJson = DLOG && false; 
	
	/**
	 * Leaves mContext null and loads no data, so getContext returns null for this instance.
	 */
	public DataManager() { 
		listeners = new ArrayList<IDataListener>();
	}
	
	/**
	 * The load order matters: categories are loaded first, only when the provider has none yet,
	 * then artefacts and items, and only then the TOC, because the mission refresh relies on items
	 * already being parsed.
	 */
	public DataManager( Context context ) 
	{
		mContext = context;
		listeners = new ArrayList<IDataListener>();
		
		// first load! setup the data!
		if (MissionProvider.INSTANCE.getAllCategories() == null) {
			MissionProvider.INSTANCE.loadMissionCategories(context);
		}
		
		// Missing or unreadable bundled assets throw a RuntimeException here, so construction
		// itself fails.
		loadCachedArtefacts( context );
		loadCachedItems( context );
		loadCachedTableOfContents( context );
	}
	
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Debug helper; it expects findMission to locate the code, since it dereferences the result
	 * straight away.
	 */
	private void logTestMissionData(String missionCode) {
		Log.d(TAG, "logTestMissionData() "+missionCode);
		Mission testMission = MissionProvider.INSTANCE.findMission(missionCode);
		Log.d(TAG, testMission.toString() +testMission.toStringUpdateFlags());
		Log.d(TAG, testMission.getCode()+" id hash code "+System.identityHashCode(testMission));
	}
	
	/**
	 * Only a false-to-true transition runs pending work. Setting true while already true, or
	 * setting false, just stores the value.
	 */
	public void setSafeForUpdates(boolean isSafe) {
		boolean previousValue = mIsSafeForUpdates;
		mIsSafeForUpdates = isSafe;
		if (!previousValue && mIsSafeForUpdates) {
			processPendingUpdates();
		}
	}
	
	/**
	 * Downloads are installed first so the refresh sees the new files. When a TOC is also pending,
	 * the refresh is skipped here because loadCachedTableOfContents re-initialises the missions
	 * and refreshes them itself, which avoids a second refresh.
	 */
	private void processPendingUpdates() {
		if (mIsSafeForUpdates) {
			if (mHasUnprocessedDownloads) {
				checkUnprocessedDownloads();
				if (!mHasPendingTocDownload) {
					// this only works if the items have already been provided
					// from the JSON files!
					refreshMissionsWithLocalData();
				}
			}
			// Also covers the case with a pending TOC but no pending downloads.
			if (mHasPendingTocDownload) {
				// this will call through to refreshMissionsWithLocalData
				loadCachedTableOfContents(mContext);
			}
		} else {
			Log.e(TAG, "You didn't tell me it is safe yet!!! Not going to process anything!");
		}
	}

	/**
	 * Reads the bundled artefacts JSON fully into a string and hands it to ArtefactProvider
	 * through parseJSONString. Both open and read failures are rethrown as RuntimeException.
	 */
	public void loadCachedArtefacts( Context context ) {
		
		InputStream input = null;
		String inputString = "";
		
		// load JSON
		try {	
			if ( debugUseLocalJson ) { Log.i( TAG, "loadCachedArtefacts: " + LOCAL_ARTEFACTS_JSON_PATH ); }
			AssetManager am = context.getAssets();
			input = am.open( LOCAL_ARTEFACTS_JSON_PATH );
			if (debugUseLocalJson) { Log.i(TAG, input.toString()); }					
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new RuntimeException( "Couldn't open input stream " + LOCAL_ARTEFACTS_JSON_PATH );					
		}
	
		try {
			inputString = JSONHelper.readLocalJSONAsString( input );
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException( "Couldn't parse input stream " + input );
		} finally {
			// input is non-null here, because a failed open has already thrown; the close runs
			// even when the read threw.
			try { input.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		if ( DLOG_JSON_STRING ) { Log.i( TAG, "ARTEFACTS JSON: " + inputString ); }
		parseJSONString( JSONRequest.TYPE.ARTEFACT, inputString );
	}
	
	/**
	 * Same flow as loadCachedArtefacts, but for the bundled items JSON, which is parsed into
	 * ItemProvider.
	 */
	public void loadCachedItems( Context context ) {
		InputStream input = null;
		String inputString = "";
		
		// load JSON
		try {	
			if ( debugUseLocalJson ) { Log.i( TAG, "loadCachedItems: " + LOCAL_ITEMS_JSON_PATH ); }
			AssetManager am = context.getAssets();
			input = am.open( LOCAL_ITEMS_JSON_PATH );
			if (debugUseLocalJson) { Log.i(TAG, input.toString()); }					
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new RuntimeException( "Couldn't open input stream " + LOCAL_ITEMS_JSON_PATH );					
		}
	
		try {
			inputString = JSONHelper.readLocalJSONAsString( input );
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException( "Couldn't parse input stream " + input );
		} finally {
			try { input.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		if ( DLOG_JSON_STRING ) { Log.i( TAG, "ITEMS JSON: " + inputString ); }
		parseJSONString( JSONRequest.TYPE.ITEM, inputString );
		
	}
	
	
	
	/**
	 * Rebuilds the missions from the downloaded TOC, or from the bundled backup when no download
	 * exists, then overlays the local data through refreshMissionsWithLocalData. It is called from
	 * the constructor, from a TOC completion, and from processPendingUpdates.
	 */
	public void loadCachedTableOfContents(Context context) 
	{
		TableOfContents localToc = getLocalToc( context );
		// Runs before the refresh, because the refresh updates missions that this call creates.
		MissionProvider.INSTANCE.initialiseMissions(localToc);
		if (DBG_TEST_MISSION_REFRESH) {
			Log.w(TAG, "*****M-E01 AFTER INITIALISE MISSIONS*****");
			logTestMissionData("M-E01");
			Log.w(TAG, "**********");
		}
		// Clearing the flag here keeps processPendingUpdates from loading the same TOC again.
		if (mHasPendingTocDownload) {
			mHasPendingTocDownload = false;
		}
		
		
		refreshMissionsWithLocalData();
		if (DBG_TEST_MISSION_REFRESH) {
			Log.w(TAG, "*****M-E01 AFTER REFRESH WITH INSTALLED DATA*****");
			logTestMissionData("M-E01");
			Log.w(TAG, "**********");
		}
	}
	
	/**
	 * Stores the raw response without parsing it; the next getDownloadedToc call reads it back.
	 */
	private void cacheTableOfContents(String tocJsonContent) {
		JSONHelper.writeStringAsLocalJSON(
				StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB),
				DOWNLOADED_TOC_FILENAME,
				tocJsonContent
			);
	}
	
	/**
	 * The downloaded TOC is applied first and the installed-missions TOC second, so installed
	 * script data is applied last to the same missions; updateMissionsIfRequired then runs on the
	 * combined result.
	 */
	protected void refreshMissionsWithLocalData() {
		TableOfContents downloadedToc = getDownloadedToc();
		// look for installed missions
		TableOfContents installedMissionsToc = refreshInstalledMissionsTableOfContents( MissionProvider.INSTANCE.getAllMissionCodes() );
		if (downloadedToc != null) {
			MissionProvider.INSTANCE.updateMissions(downloadedToc);
		} 
		MissionProvider.INSTANCE.updateMissions(installedMissionsToc);
		MissionProvider.INSTANCE.updateMissionsIfRequired();
		if (mHasUnprocessedDownloads) {
			mHasUnprocessedDownloads = false;
		}
	}
	
	/**
	 * Fallback TOC bundled in the assets. Unlike the items and artefacts loaders, a read failure
	 * is only logged, and the method returns null.
	 */
	public TableOfContents getPreloadToc(Context context) {
		TableOfContents preloadedToc = null;
		
		InputStream backupTocStream = null;
		try {
			AssetManager am = context.getAssets();
			backupTocStream = am.open("shared/JSON/backup_toc.json");
			String preloadedTocString = JSONHelper.readLocalJSONAsString(backupTocStream);
			preloadedToc = new TableOfContents(preloadedTocString, false);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (backupTocStream != null) {
				try { backupTocStream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		return preloadedToc;
	}
	
	/**
	 * The path is built by plain concatenation, so the preferred web subfolder path must end with
	 * a separator.
	 */
	private File getDownloadToc() {
		String webFolderPath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
		String downloadedTocPath = webFolderPath + DOWNLOADED_TOC_FILENAME;
		File file = null;
		if (downloadedTocPath != null) {
			file = new File(downloadedTocPath);
		}
		return file;
	}
	
	/**
	 * Returns null only if no downloaded TOC exists and the bundled backup also fails to load.
	 */
	protected TableOfContents getLocalToc(Context context) {
		TableOfContents localToc = null;
		localToc = getDownloadedToc();
		if (localToc == null) {
			localToc = getPreloadToc(context);
		}
		return localToc;
	}
	
	/**
	 * Returns null when the downloaded TOC file does not exist.
	 */
	protected String readDownloadedTocAsString() {
		String jsonAsString = null;
		File file = getDownloadToc();
		if (file != null && file.exists()) {
			jsonAsString = JSONHelper.readLocalJSONAsString(file);
		}
		return jsonAsString;
	}
	
	public TableOfContents getDownloadedToc() {
		TableOfContents toc = null;
		String jsonAsString = readDownloadedTocAsString();
		if (jsonAsString != null) {
			toc = new TableOfContents(jsonAsString, false);
		}
		return toc;
	}
	
	/**
	 * Returns the persisted installed-missions TOC, or a new empty one built with the same flag
	 * when the file is absent.
	 */
	public TableOfContents getInstalledMissionsToc() {
		TableOfContents toc = null;
		String jsonContent = null;
		
		StorageManager.STORAGE_TYPE storageType = StorageManager.INSTANCE.getPreferredStorageType(Constants.SUBFOLDER_TYPE.WEB);
		if (StorageManager.INSTANCE.checkFileExists(INSTALLED_MISSIONS_TOC_FILENAME, Constants.SUBFOLDER_TYPE.WEB, storageType)) {
			String folderPath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
			String filePath = folderPath+INSTALLED_MISSIONS_TOC_FILENAME;
			File file = new File(filePath);
			jsonContent = JSONHelper.readLocalJSONAsString(file);
			toc = new TableOfContents(jsonContent, true);
		} else {
			toc = new TableOfContents(true);
		}
		return toc;
	}

	
	protected void deleteInstalledMissionsToc() {
		StorageManager.INSTANCE.deleteFile(INSTALLED_MISSIONS_TOC_FILENAME, Constants.SUBFOLDER_TYPE.WEB);
	}
	
	/**
	 * For each installed mission whose code is not in missionsAvailable, removes it from the given
	 * TOC and deletes its script and pack from disk. That TOC is later written out by the caller.
	 */
	protected void uninstallNonAvailableMissions(ArrayList<String> missionsAvailable, TableOfContents installedMissionsToc) {
		ArrayList<String> installedMissionCodes = installedMissionsToc.getMissionCodes();
		for (String missionCode : installedMissionCodes) {
			if (!(missionsAvailable.contains(missionCode))) {
				installedMissionsToc.removeMission(missionCode);
				DataManager.deleteMissionData(missionCode);
			}
		}
	}
	
	/**
	 * Delete the script for the given mission.
	 * NOTE: assumes it will only be in the saved to web directory
	 * @param missionCode
	 */
	private static boolean deleteMissionScript(String missionCode) {
		String missionScriptFilename = missionCode+".json";
		boolean didDelete = StorageManager.INSTANCE.deleteFile(missionScriptFilename, Constants.SUBFOLDER_TYPE.WEB);
		return didDelete;
	}
	
	/**
	 * Delete the assetpack for the given mission.
	 * NOTE: assumes it will only be saved in ONE directory across all storage dirs
	 * @param missionCode
	 */
	private static boolean deleteAssetPack(String missionCode) {
		boolean success = false;
		boolean existsMissionAssetPack = false;
		String missionAssetPackFilename = missionCode +".zip";
		String missionAssetPackAbsoluteFilePath = StorageManager.INSTANCE.getFilePath(missionAssetPackFilename, Constants.SUBFOLDER_TYPE.ASSET_PACK, false);
		if (missionAssetPackAbsoluteFilePath != null) {
			existsMissionAssetPack = true;
		}
		if (existsMissionAssetPack) {
			success = StorageManager.INSTANCE.deleteFile(missionAssetPackFilename, Constants.SUBFOLDER_TYPE.ASSET_PACK);
		} else {
			success = true;
		}
		return success;
	}
	
	/**
	 * This will delete the installed/downloaded mission data.
	 * @param missionCode
	 */
	public static void deleteMissionData(String missionCode) {
		boolean didDeleteScript = deleteMissionScript(missionCode);
		boolean stillHasScript = false;
		// A failed delete may just mean there was no file, so the path lookup decides whether a
		// script really remains.
		if (!didDeleteScript) {
			// let's see if there's still data around at all
			String scriptAbsoluteFilePath = StorageManager.INSTANCE.getFilePath(missionCode+".json", Constants.SUBFOLDER_TYPE.WEB, false);
			if (scriptAbsoluteFilePath != null) {
				stillHasScript = true;
			}
		}
		
		boolean didDeleteAssetPack = deleteAssetPack(missionCode);
		boolean stillHasAssetPack = false;
		if (!didDeleteAssetPack) {
			// let's see if there's still data around at all
			String assetPackAbsoluteFilePath = StorageManager.INSTANCE.getFilePath(missionCode+".zip", Constants.SUBFOLDER_TYPE.ASSET_PACK, false);
			if (assetPackAbsoluteFilePath != null) {
				stillHasAssetPack = true;
			}
		}
		if (!stillHasScript && !stillHasAssetPack) {
			// change state of the mission containing this code
			MissionProvider.INSTANCE.refreshMissionInstallState(missionCode, null);
		} else {
			Log.e(TAG, "\t We didn't delete Mission! Script or Pack are present...");
		}
		
	}
	
	/**
	 * There are various conditions under which a mission could be installed
	 * via a script and assetpack, or just a single mission file. In all circumstances
	 * we should refine the checks and act appropriately.
	 * Set MissionInstallState of the mission given and return true if the mission is
	 * installed, aka fully valid.
	 * We should refine the checks for the mission to be installed:
	 * exists suitable script AND exists assetpack AND script-assetpack match
	 * @param missionCode
	 * @return true if the mission is 'installed' aka has downloaded data
	 */
	protected boolean validateMissionScriptAssetPackIntegrity(String missionCode) {
		boolean dlogVerbose = DLOG && debugLogValidateIntegrity;
		
		boolean missionInstalled = false;
		
		String missionScriptFileName = missionCode+".json";
		String missionAssetPackFilename = missionCode +".zip";

		// check internal /web
		StorageManager.STORAGE_TYPE webStorageType = StorageManager.INSTANCE.getPreferredStorageType(Constants.SUBFOLDER_TYPE.WEB);
		boolean existsMissionScript = StorageManager.INSTANCE.checkFileExists(missionScriptFileName, Constants.SUBFOLDER_TYPE.WEB, webStorageType);
		String missionAssetPackAbsoluteFilePath = StorageManager.INSTANCE.getFilePath(missionAssetPackFilename, Constants.SUBFOLDER_TYPE.ASSET_PACK, true);
		boolean existsMissionAssetPack = false;
		if (missionAssetPackAbsoluteFilePath != null) {
			existsMissionAssetPack = true;
		}

		if (dlogVerbose) {
			String msg = "{ ";
			msg += "existsMissionScript: "+existsMissionScript;
			msg += ", existsMissionAssetPack: "+existsMissionAssetPack;
			msg += " }";
			Log.d(TAG, msg);
		}
		
		if (existsMissionScript && existsMissionAssetPack) {
			if (dlogVerbose) {Log.d(TAG, "Got script and assetpack... match?");}
			// if they match then everything is fine,
			// if they do NOT match, the installed script is removed
			ContentVersion installedScriptContentVersion = new ContentVersion(JSONHelper.readLocalJSONAsString(ScriptFile.getScriptFileFullPath(missionCode)));
			String contentVersionsJsonString = JSONHelper.readZipArchivedJSONAsString(missionAssetPackAbsoluteFilePath, missionCode+".json");
			// A zip without the mission's JSON entry causes both script and pack to be deleted.
			if ( contentVersionsJsonString == null ) {
				Log.e(TAG, "validateMissionScriptAssetPackIntegrity(): " + missionCode + " asset pack content version string is null! Deleting!");
				deleteMissionData( missionCode );
				return false;
			}
			ContentVersion assetPackContentVersion = new ContentVersion( contentVersionsJsonString );
			if (dlogVerbose) {
				Log.w(TAG, "Just read this json from the ZIP: "+assetPackContentVersion.toString());
				Log.w(TAG, "Just read this json from the installed script (/web): "+installedScriptContentVersion.toString());
			}
			if (installedScriptContentVersion != null && assetPackContentVersion != null) {
				if (dlogVerbose) {				
					Log.w(TAG, "\t installed script audio version (read from /web folder) = "+installedScriptContentVersion.getAudioVersion());
					Log.w(TAG, "\t script audio version (read from json inside assetpack) = "+assetPackContentVersion.getAudioVersion());
				}
				// Only the audio version must match here; a difference in script version alone is
				// accepted.
				if (installedScriptContentVersion.getAudioVersion() != assetPackContentVersion.getAudioVersion()) {
					boolean deleteSuccess = deleteMissionScript(missionCode);
					if (dlogVerbose) {Log.d(TAG, "Mission "+missionCode+", script exists, but does NOT BELONG to assetpack we have installed. Did delete script? "+deleteSuccess);}
					existsMissionScript = false;
				} else {
					if (dlogVerbose) {Log.w(TAG, "MATCH!");}
				}
			}
		}
		
		// At this point existsMissionScript can only be true if the versions matched, or if there
		// was no pack to compare against.
		if (existsMissionScript && !existsMissionAssetPack) {
			// just remove the (invalid?) script
			boolean deleteSuccess = StorageManager.INSTANCE.deleteFile(missionScriptFileName, webStorageType, Constants.SUBFOLDER_TYPE.WEB);
			if (dlogVerbose) {Log.d(TAG, "Mission "+missionCode+", script exists, but NO asset pack present. Did delete script? "+deleteSuccess);}
			existsMissionScript = false;
		} else if (!existsMissionScript && existsMissionAssetPack) {
			// keep the assetpack, the script can be extracted from it
			existsMissionScript = extractMissionScript(missionCode, missionAssetPackAbsoluteFilePath);
			if (dlogVerbose) {Log.d(TAG, "Mission "+missionCode+", no script, but we have an assetpack. Extract. "+existsMissionScript);}
		}
		if (existsMissionScript && existsMissionAssetPack) {
			missionInstalled = true;
		}
		if (dlogVerbose) {Log.d(TAG, "missionInstalled: "+missionInstalled);}

		// The install state records which storage area holds the pack, derived from its absolute
		// path; it is null when there is no pack.
		StorageManager.STORAGE_TYPE missionAssetPackStorageType = null;
		if (existsMissionAssetPack) {
			if (dlogVerbose) {Log.w(TAG, "\t existsMissionAssetPack installed, get assetpack storageType");}
			missionAssetPackStorageType = StorageManager.INSTANCE.getStorageTypeFromPath(missionAssetPackAbsoluteFilePath);
		} else {
			// Should be null already!
			if (dlogVerbose) {Log.w(TAG, "\t existsMissionAssetPack NOT installed, NO assetpack storageType");}
			missionAssetPackStorageType = null;
		}
		MissionProvider.INSTANCE.refreshMissionInstallState(missionCode, missionAssetPackStorageType);
		
		if (dlogVerbose) {
			Log.d(TAG, "\t existsMissionScript: "+existsMissionScript);
			Log.d(TAG, "\t existsMissionAssetPack: "+existsMissionAssetPack);
			Log.d(TAG, "\t missionInstalled: "+missionInstalled);
			Log.d(TAG, "\t missionAssetPackStorageType: "+((missionAssetPackStorageType==null)?"null":missionAssetPackStorageType.toString()));
		}
		
		
		return missionInstalled;
	}
	
	
	/**
	 * Builds a fresh TOC rather than loading the saved one: each code is validated, with its side
	 * effects on files and install state, and only missions that pass have their web-folder script
	 * added.
	 */
	protected TableOfContents createInstalledMissionsToc(ArrayList<String> allMissionCodes) {
		TableOfContents installedMissionsToc = new TableOfContents(true);
		
		for (String missionCode : allMissionCodes) {
			// check script file and asset pack file are present,
			// integrity is valid,
			// returns whether or not the mission is installed!
			boolean missionInstalled = validateMissionScriptAssetPackIntegrity(missionCode);
			if (missionInstalled) {
				// ok now read in the data!
				String scriptAbsoluteFilePath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB)+missionCode+".json";
				File missionScriptFile = new File(scriptAbsoluteFilePath);
				String missionScriptJsonString = JSONHelper.readLocalJSONAsString(missionScriptFile);
				installedMissionsToc.addMission(missionScriptJsonString);
			}
		}
		
		return installedMissionsToc;
	}
	
	
	/**
	 * Installed state is rebuilt from the files on disk, pruned against the codes passed in, and
	 * then persisted, replacing any earlier installed-missions TOC file.
	 */
	public TableOfContents refreshInstalledMissionsTableOfContents(ArrayList<String> allMissionCodes) {
		TableOfContents installedMissionsToc = createInstalledMissionsToc(allMissionCodes);
		// check what we have installed against what we have *available*
		uninstallNonAvailableMissions(allMissionCodes, installedMissionsToc);
		
		JSONHelper.writeStringAsLocalJSON(
				StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB),
				INSTALLED_MISSIONS_TOC_FILENAME,
				installedMissionsToc.toJsonString()
			);
		
		return installedMissionsToc;
	}
	
	
	/**
	 * Copies the missionCode.json entry from the zip into the preferred web folder. If the entry
	 * cannot be read, the zip itself is deleted and false is returned, so the mission is then left
	 * without a pack.
	 */
	public static boolean extractMissionScript(String missionCode, String fullPathToZip) {
		String fullPathToWebDir = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
		String missionScriptFilename = missionCode+".json";
		File ouputFile = new File(fullPathToWebDir, missionScriptFilename);
		String jsonString = JSONHelper.readZipArchivedJSONAsString(fullPathToZip, missionScriptFilename);
		if (jsonString != null) {
			JSONHelper.writeStringAsLocalJSON(fullPathToWebDir, missionScriptFilename, jsonString);
			return true;
		} else {
			Log.e(TAG, "Failed to extract mission script from "+missionCode+" @ "+fullPathToZip);
			// then delete it!
			File dodgyZip = new File(fullPathToZip);
			if (dodgyZip.exists()) {
				boolean didDelete = dodgyZip.delete();
				Log.w(TAG, "\t didDelete dodgy zip file ? "+didDelete);
			}
		}
		return false;
	}

	
	/**
	 * Asynchronous; the result arrives in onJSONRequestComplete with type TOC.
	 */
	public void fetchTableOfContents()
	{
		makeJSONRequest( JSONRequest.TYPE.TOC, ZombieUrlHelper.getTOCUrl() );
	}

	public void fetchNews() 
	{
		makeJSONRequest( JSONRequest.TYPE.NEWS, ZombieUrlHelper.getNewsListUrl() );
	}

	
	/**
	 * Cancels any earlier request of the same type before starting a new one; the new request is
	 * added to the pool through the onJSONRequestStart callback, not here.
	 */
	private void makeJSONRequest( final JSONRequest.TYPE xmlType, String url ) {
		
		// cancel any other outstanding ones..
		JSONRequest theJSONRequest = DataManager.JSON_REQUEST_POOL.get( xmlType );
		if ( theJSONRequest != null ) {
			Log.w(TAG, "Got previous "+xmlType.toString()+" request in pool" );
			if ( !theJSONRequest.isCancelled() ) {
				Log.w(TAG, "\t Not cancelled, cancelling now..." );
				theJSONRequest.cancel( true );
			}
		}
		
		// start to request the datas!
		URL theUrl = null;
		try {
			theUrl = new URL( url );
		} catch (MalformedURLException e) {
			Log.e(TAG, "the " +xmlType.toString()+" url is malformed???" );
			e.printStackTrace();
		} catch( Exception e ) {
			Log.e(TAG, "Some other error..." );
			e.printStackTrace();
		}
		
		JSONRequest jsonRequest = new JSONRequest( this, xmlType );
		jsonRequest.execute( theUrl );
	}
	
	
	/**
	 * TOC responses never reach this method; they go through cacheTableOfContents, so TOC would
	 * only hit the default branch.
	 */
	private void parseJSONString( final JSONRequest.TYPE xmlType, String jsonString ) {
		switch( xmlType ) {
			case ITEM:
				ItemProvider.INSTANCE.parseItemsFromJSON( jsonString );
				break;
			case ARTEFACT:
				ArtefactProvider.INSTANCE.parseArtefactsFromJSON( jsonString );
				break;
			case NEWS:
				NewsProvider.INSTANCE.parseNewsItemsFromJSON( jsonString );
				break;
			default:
				Log.e( TAG, "parseJSONString(): Unhandled JSON request type" );
				break;
		}
	}
	

	public void addDataListener( IDataListener listener ) 
	{
		listeners.add( listener );
	}
	
	public void removeDataListener( IDataListener listener ) 
	{
		listeners.remove( listener );
	}

	
	
	/**
	 * True only when missions are ready, the season at index 0 is not completed, and mission
	 * "RA-S1" exists without an asset pack. If that mission cannot be found, the result is false.
	 */
	public static boolean needsSeasonOneRadio(ZombiesRunMainActivity activity) {
		boolean result = false;
		if (MissionProvider.INSTANCE.missionsReady()) {
			boolean season1Completed = MissionProvider.INSTANCE.isSeasonCompleted(activity, 0);
			if (!season1Completed) { // if they haven't completed season 1, and just moved to the start screen
				// we need to make sure there's an asset for the mission
				Mission radioMission = MissionProvider.INSTANCE.findMission("RA-S1");
				if (radioMission != null && !radioMission.hasAssetPack()) {
					result = true;
				}
			} 
		}

		return result;
	}
	
	/**
	 * Requires the season at index 0 completed and the one at index 5 not. Unlike the season one
	 * check, a missing "Z2-RA-1" mission counts as having no pack, which gives true.
	 */
	public static boolean needsSeasonTwoRadio(ZombiesRunMainActivity activity) {
		boolean result = false;
		if (MissionProvider.INSTANCE.missionsReady()) {
			boolean season1Completed = MissionProvider.INSTANCE.isSeasonCompleted(activity, 0);
			boolean season2Completed = MissionProvider.INSTANCE.isSeasonCompleted(activity, 5);
			if (season1Completed && !season2Completed) {
				// ok need to make sure we have the actual mission data
				boolean gotRadioPack2 = false;
				Mission radioMission = MissionProvider.INSTANCE.findMission("Z2-RA-1");
				if (radioMission != null) {
					gotRadioPack2 = radioMission.hasAssetPack();
				}
				// The season terms repeat the enclosing condition, so inside this block only
				// gotRadioPack2 decides the result.
				if (season1Completed && !season2Completed && !gotRadioPack2) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same pattern one season later: season index 5 completed, index 7 not, and "Z3-RA-1" either
	 * missing or without a pack.
	 */
	public static boolean needsSeasonThreeRadio(ZombiesRunMainActivity activity) {
		boolean result =  false;
		if (MissionProvider.INSTANCE.missionsReady()) {
			boolean season2Completed = MissionProvider.INSTANCE.isSeasonCompleted(activity, 5);
			boolean season3Completed = MissionProvider.INSTANCE.isSeasonCompleted(activity, 7);
			if (season2Completed && !season3Completed) {
				boolean gotRadioPack = false;
				Mission radioMission = MissionProvider.INSTANCE.findMission("Z3-RA-1");
				if (radioMission != null) {
					gotRadioPack = radioMission.hasAssetPack();
				}
				if (season2Completed && !season3Completed && !gotRadioPack) {
					result = true;
				} else {
					result = false;
				}
			}
		}
		return result;
	}

    /**
     * True when season index 0 has no recorded activity and "M-E01" is missing or has no asset
     * pack.
     */
    public static boolean needsFirstMission(ZombiesRunMainActivity activity)
	{
		boolean result = false;
		if (MissionProvider.INSTANCE.missionsReady()) 
        {
			boolean season1Activity = MissionProvider.INSTANCE.doesSeasonHaveActivity(activity, 0);
			boolean gotEpisode1 = false;
			Mission mission1 = MissionProvider.INSTANCE.findMission("M-E01");
			if (mission1 != null) {
				gotEpisode1 = mission1.hasAssetPack();
			}
			if (!season1Activity && !gotEpisode1) {
				result = true;
			} else {
				result = false;
			}
        }
		return result;
	}
    
    /**
     * The pack goes first: installing it extracts the script from the zip into the web folder, so
     * the script step then compares the downloaded script with the freshly extracted one.
     */
    protected void checkUnprocessedDownload(String missionCode) {
    	installUnprocessedAssetPack(missionCode);
    	installUnprocessedMissionScript(missionCode);
    }
    
    
    
    /**
     * Runs one check per mission code, so a code with both a .json and a .zip file is handled
     * once.
     */
    protected void checkUnprocessedDownloads() {
    	HashSet<String> unprocessedMissionCodes = getUnprocessedMissionCodes();
    	if (!unprocessedMissionCodes.isEmpty()) {
			for (String missionCode : unprocessedMissionCodes) {
				checkUnprocessedDownload(missionCode);
			}
		}
    }
    
    /**
     * Check all files in unprocessed_downloads folder
     * @return
     */
    protected static HashSet<String> getUnprocessedMissionCodes() {
    	String unprocessedFolderPath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
    	File unprocessedFolder = new File(unprocessedFolderPath);
    	File[] unprocessedFolderContents = unprocessedFolder.listFiles();
    	
    	HashSet<String> unprocessedMissionCodes = new HashSet<String>();

    	if (unprocessedFolderContents != null && unprocessedFolderContents.length > 0) {
    		boolean isFile;
    		boolean validUnprocessedFileFormat;
    		for (File unprocessedFile : unprocessedFolderContents ) {
    			isFile = unprocessedFile.isFile();
    			if (isFile) {
    				String fileNameWithExt = unprocessedFile.getName();
    				String fileName = StorageManager.INSTANCE.getFileName(unprocessedFile.getAbsolutePath(), false);
    				String fileExt = StorageManager.INSTANCE.getFileExtension(fileNameWithExt);
    				// The comparison ignores case, so "X.ZIP" is accepted just as "X.zip" is.
    				validUnprocessedFileFormat = (fileExt.equalsIgnoreCase("json") || fileExt.equalsIgnoreCase("zip"));
    				if (validUnprocessedFileFormat) {
    					// add the script file mission code to the set
    					String missionCode = fileName;
    					if (MissionProvider.INSTANCE.exists(missionCode)) {
        					unprocessedMissionCodes.add(missionCode);
    					} else {
    						// NOT VALID - DELETE THE FILE!
    						
    						StorageManager.INSTANCE.deleteFile(fileNameWithExt, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
    					}
    				} else {
    					// NOT VALID - DELETE THE FILE!
    					StorageManager.INSTANCE.deleteFile(fileNameWithExt, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
    				}
    			} else {
    				// is this a screwy directory entry or something...?
    				// just remove it!
    				StorageManager.INSTANCE.delete(unprocessedFile);
    			}
    			
    		}
    	}
    	return unprocessedMissionCodes;
    }
    
    /**
     * Validation runs first and may extract a script from an installed pack. A downloaded script
     * replaces the installed one only when the audio versions are equal and its script version is
     * higher. For example, installed audio 3 and script 2 against downloaded audio 3 and script 4
     * replaces it, while downloaded audio 4 and script 5 is discarded. Returns whether the copy
     * succeeded.
     */
    protected boolean installUnprocessedMissionScript(String missionCode) {
    	if (debugLogInstallUnprocessedMissionScript) {Log.d(TAG, "installUnprocessedMissionScript() "+missionCode);}
    	boolean didInstall = false;
    	
    	// Relies on the code being a known mission, as getUnprocessedMissionCodes ensures; a null
    	// mission would throw on the next line.
    	Mission mission = MissionProvider.INSTANCE.findMission(missionCode);
    	String filename = mission.getScriptFile().getFileName();
    	String scriptDownloadPath = mission.getScriptFile().getDownloadPath();
    	String scriptInstallPath = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB)+filename;
        
    	boolean downloadedFileExists = StorageManager.INSTANCE.checkFileExists(scriptDownloadPath);
        
        boolean missionPreinstalled = validateMissionScriptAssetPackIntegrity( missionCode );
    	
        if (debugLogInstallUnprocessedMissionScript) {
	        Log.d(TAG, "downloadedFileExists? "+downloadedFileExists);
	        Log.d(TAG, "missionPreinstalled? "+missionPreinstalled);
        }
        
        if (downloadedFileExists) {
        	if (missionPreinstalled) {
                ContentVersion downloadedContentVersion = new ContentVersion(JSONHelper.readLocalJSONAsString(new File(scriptDownloadPath)));
                ContentVersion installedContentVersion = new ContentVersion(JSONHelper.readLocalJSONAsString(new File(scriptInstallPath)));
                
                if (debugLogInstallUnprocessedMissionScript) {
	                Log.w(TAG, "\t installedScript: "+installedContentVersion.toString());
	                Log.w(TAG, "\t downloaded script: "+downloadedContentVersion.toString());
                }
                
	            boolean audioVersionMatch = ((downloadedContentVersion.getAudioVersion() == installedContentVersion.getAudioVersion()));
	            boolean scriptVersionOutdated = ((downloadedContentVersion.getScriptVersion() > installedContentVersion.getScriptVersion()));
                if (debugLogInstallUnprocessedMissionScript) {
	                Log.d(TAG, "\t audioVersionMatch: "+audioVersionMatch);
	                Log.d(TAG, "\t scriptVersionOutdated: "+scriptVersionOutdated);
                }
	            if(audioVersionMatch && scriptVersionOutdated) {
	            	// great, audio matches and our installed script needs updating
					StorageManager.INSTANCE.deleteFile(filename, Constants.SUBFOLDER_TYPE.WEB);
	            	didInstall = installMissionScript(scriptDownloadPath, scriptInstallPath);
	            } else {
	            	// either the downloaded script doesn't have a valid audioVersion
	            	// or the installed one has an updated scriptVersion to the one downloaded
					StorageManager.INSTANCE.deleteFile(filename, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
	            }
	        } else {
				// Without an installed pack, validation could not mark the mission installed, so a
				// lone downloaded script is discarded.
				StorageManager.INSTANCE.deleteFile(filename, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
	        }
        }
        
        return didInstall;
    }
    
    /**
     * A downloaded zip replaces an installed mission's pack when its audio version is higher, or
     * when the audio is equal and its script version is higher. For example, installed audio 2 and
     * script 7 against downloaded audio 3 and script 1 updates, while downloaded audio 2 and
     * script 7 is discarded. A mission that is not installed always takes the zip.
     */
    protected boolean installUnprocessedAssetPack( String missionCode ) {
    	boolean didInstall = false;
    	String zipFilename = missionCode+".zip";
    	String jsonFilename = missionCode+".json";
		// No unprocessed zip for this code means nothing is installed and false is returned.
		String fullPathToUnprocessedZip = StorageManager.INSTANCE.getFilePath(zipFilename, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS, true);
		if (fullPathToUnprocessedZip != null) {
            String fullPathToInstalledZip = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.ASSET_PACK)+zipFilename;
            
            boolean missionPreinstalled = validateMissionScriptAssetPackIntegrity( missionCode );
            if (missionPreinstalled) {
                ContentVersion installedContentVersion = new ContentVersion(JSONHelper.readLocalJSONAsString(ScriptFile.getScriptFileFullPath(missionCode)));
                ContentVersion downloadedZipContentVersion = new ContentVersion(JSONHelper.readZipArchivedJSONAsString(fullPathToUnprocessedZip, jsonFilename));
                if (installedContentVersion != null && downloadedZipContentVersion != null) {
	                boolean updateAssetpack = false;
	                boolean audioVersionOutdated = ((downloadedZipContentVersion.getAudioVersion() > installedContentVersion.getAudioVersion()));
                    boolean audioVersionMatch = ((downloadedZipContentVersion.getAudioVersion() == installedContentVersion.getAudioVersion()));
                    boolean scriptVersionOutdated = ((downloadedZipContentVersion.getScriptVersion() > installedContentVersion.getScriptVersion()));
                    if (audioVersionOutdated) {
                        // great, installed version needs to be updated
                        updateAssetpack = true;
                    } else if (audioVersionMatch && scriptVersionOutdated) {
                        // great, installed version needs to be updated
                        updateAssetpack = true;
                    }
                    if (updateAssetpack) {
						installAssetpack(missionCode, fullPathToUnprocessedZip, fullPathToInstalledZip);
                        didInstall = true;
                    } else {
                    	// delete the zip and just set the state
						StorageManager.INSTANCE.deleteFile(zipFilename, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
						setMissionAssetPackState( missionCode, AssetPack.STATE.INSTALLED );
                    }
                } else {
                	// just delete the zip and set the state
					StorageManager.INSTANCE.deleteFile(zipFilename, Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
					setMissionAssetPackState( missionCode, AssetPack.STATE.INSTALLED );
                }
            } else {
                installAssetpack(missionCode, fullPathToUnprocessedZip, fullPathToInstalledZip);
                didInstall = true;
            }
		}
    	return didInstall;
    }
    /**
     * Returns false and only logs when the code matches no mission.
     */
    private boolean setMissionAssetPackState(String missionCode, AssetPack.STATE newState) {
    	boolean success = false;
		Mission installedMission = MissionProvider.INSTANCE.findMission( missionCode );
		if ( installedMission != null ) {
			installedMission.getAssetPack().setState( newState );
			success = true;
		} else {
			// log error
			Log.e(TAG, "Error: installed assetpack for a non-existent mission...?!" );
		}
		return success;
    }
    
    /**
     * Returns the result of the move, not of the extraction. A failed extraction deletes the moved
     * zip inside extractMissionScript and marks the pack NOT_INSTALLED, yet still returns true.
     */
    protected boolean installAssetpack(String missionCode, String fullPathToUnprocessedZip, String fullPathToInstalledZip) {
    	boolean success = false;
    	// Extraction reads from the zip's new installed location, so it must follow the move.
    	String scriptExtractPath = fullPathToInstalledZip;
		success = StorageManager.INSTANCE.move(fullPathToUnprocessedZip, fullPathToInstalledZip);
		if (success) {
			boolean fullyInstalled = extractMissionScript(missionCode, scriptExtractPath);
			// catch this just in case
			Mission installedMission = MissionProvider.INSTANCE.findMission( missionCode );
			if ( installedMission != null ) {
				if ( fullyInstalled ) { 
					installedMission.getAssetPack().setState( AssetPack.STATE.INSTALLED );
				}  else {
					installedMission.getAssetPack().setState( AssetPack.STATE.NOT_INSTALLED );
				}
			} else {
				// log error
				Log.e(TAG, "Error: installed assetpack for a non-existent mission...?!" );
			}
		
		}
		return success;
    }
    
    /**
     * Result of the copy from the unprocessed download path to the installed script path.
     */
    protected boolean installMissionScript(String fullPathToUnprocessedScript, String fullPathToInstalledScript) {
        // copy the script over the installed one
		boolean success = StorageManager.INSTANCE.copy(fullPathToUnprocessedScript, fullPathToInstalledScript, true);
    	return success;
    }


	/**
	 * Every type records the time and frees its pool slot. A TOC is always cached to disk first,
	 * then either loaded now or marked pending; other types are parsed into their providers.
	 * Listeners are notified for every type, even when TOC processing was deferred.
	 */
	@Override
	public void onJSONRequestComplete(String result, JSONRequest.TYPE type) 
	{
		
		DataManager.LAST_TIME_JSON_RECEIVED.put( type, new Date() );
		if ( DLOG_JSON_STRING ) {
			Log.v( TAG, "TOC JSON Result: " + result );
		}
		
		DataManager.JSON_REQUEST_POOL.remove( type );		
		if ( type == JSONRequest.TYPE.TOC ) {
			cacheTableOfContents(result);
			
			if (!mIsSafeForUpdates) {
				mHasPendingTocDownload = true;
			} else {
				loadCachedTableOfContents(mContext);	
			}
		} else {
			parseJSONString( type, result );
		}
		
		// send to listeners
		for ( IDataListener listener : listeners ) {
			listener.dataManagerSuccessfullyFetchedItems( type );
		}
	}

	/**
	 * Registering here lets a later makeJSONRequest of the same type find this request and cancel
	 * it.
	 */
	@Override
	public void onJSONRequestStart(JSONRequest request) 
	{
		DataManager.JSON_REQUEST_POOL.put( request.getType(), request );
	}

	/**
	 * Error and cancel only free the pool slot; listeners are not notified.
	 */
	@Override
	public void onJSONRequestError(String messageKey, JSONRequest.TYPE type) {
		DataManager.JSON_REQUEST_POOL.remove( type );
	}

	@Override
	public void onJSONRequestCancelled(JSONRequest.TYPE type) {
		DataManager.JSON_REQUEST_POOL.remove( type );
	}


	@Override
	public void onDownloadCancelling(Download download) {
		if (debugLogZombieDownloadListener) {Log.w(TAG, "onDownloadCancelling() "+download.toString());}
	}

	/**
	 * Once the cancelling queue is empty, the cancelled download is treated as a completion, so
	 * any files already in the unprocessed folder still get installed.
	 */
	@Override
	public void onDownloadCancellationCompleted(Download download) {
		if (debugLogZombieDownloadListener) {Log.w(TAG, "onDownloadCancellationCompleted() "+download.toString());}
		if (ZombieDownloadManager.getCancellingQueueSize() == 0) {
			if (debugLogZombieDownloadListener) {Log.d(TAG, "\t All downloads done, check it out!");}
			// might as well treat it like it has completed!
			onDownloadCompleted(download);
		}
	}

	@Override
	public void onDownloadRemoved(Download download) {
		// don't care!
		if (debugLogZombieDownloadListener) {Log.w(TAG, "onDownloadRemoved() "+download.toString());}
		
	}

	/**
	 * Installation runs once per batch, only after the queue, which includes the current download,
	 * reaches zero. While updates are unsafe, it only sets mHasUnprocessedDownloads for
	 * processPendingUpdates to pick up later.
	 */
	@Override
	public void onDownloadCompleted(Download download) {
		if (debugLogZombieDownloadListener) {Log.w(TAG, "onDownloadCompleted() "+download.toString());}
		
		// download queue is queue+current download, so if it is 0 elements then we are all done!
		if (ZombieDownloadManager.getNumberOfQueuedDownloads() == 0) {
			if (mIsSafeForUpdates) {
				// Downloads are installed before the refresh so that mission state reflects the
				// new files when the install listener fires.
				checkUnprocessedDownloads();
				refreshMissionsWithLocalData();
				if (mInstallListener != null) {
					mInstallListener.onInstalled();
				}
			} else {
				mHasUnprocessedDownloads = true;
			}
		}
	}

	@Override
	public void onDownloadError(Download download) {
		if (debugLogZombieDownloadListener) {Log.w(TAG, "onDownloadError() "+download.toString());}
	}

	@Override
	public void onDownloadProgress(Download download) {
		// don't care!
	}
	
	/**
	 * Holds a single listener; setting a new one replaces the previous one.
	 */
	public void setInstallListener(InstallListener listener) {
		mInstallListener = listener;
	}
	public void clearInstallListener() {
		mInstallListener = null;
	}
	
}
