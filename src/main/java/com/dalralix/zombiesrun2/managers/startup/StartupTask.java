/*
 * Runs the app's startup work off the UI thread as an AsyncTask created by StartupManager.
 * doInBackground runs fixed steps in order: register storage mappings and initialise
 * StorageManager, migrate files and reconcile asset packs, store the download identity, load
 * fonts, prepare the database, then build an ActivityReport for the current player. onPostExecute
 * runs on the UI thread, hands the report to the activity held as the context and reports
 * completion to the manager. The context must be a ZombiesRunMainActivity, since both the
 * background and UI steps cast it.
 */
package com.dalralix.zombiesrun2.managers.startup;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.Log;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.Constants.SUBFOLDER_TYPE;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.DataManager;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.managers.Migration2p0u5Manager;
import com.dalralix.zombiesrun2.managers.MigrationManager;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.system.StorageManager.STORAGE_TYPE;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

import java.io.File;

public class StartupTask extends AsyncTask<Void, Void, ActivityReport> {
    private static final String TAG = "StartupTask";
    private static final boolean debugLog = false;
    private static final boolean debugCreateTemp = false;
    private static final boolean debugLogMoveToExternal = false;

    /**
     * Released in onPostExecute once the report has been delivered.
     */
    private Context mContext;
    private StartupManager mStartupManager;

    public StartupTask(Context context, StartupManager manager) {
        mContext = context;
        mStartupManager = manager;
    }

    @Override
    protected ActivityReport doInBackground(Void... params) {
        // Order matters here. Mappings and initialisation come first because the migration step
        // asks StorageManager for paths. The database step runs before player stats, which read
        // through the database helper.
        createDefaultDirectories(mContext);
        migrateToDirectories(mContext);
        setDownloadZUID(mContext);
        setUpTypefaceProvider(mContext);
        setUpDatabaseFiles(mContext);
        ActivityReport activityReport = setUpPlayerStats(mContext);
        return activityReport;
    }

    @Override
    protected void onPostExecute(ActivityReport activityReport) {
        ((ZombiesRunMainActivity)mContext).setActivityReport(activityReport);
        // Cleared only after the cast above has used it, so the finished task no longer refers to
        // the activity. The manager is then told the result, with success meaning a non-null
        // report.
        mContext = null;   // prevent possible mem leak?
        mStartupManager.startupTaskCompleted(this, activityReport != null);
    }

    /**
     * Mappings must be added before intialise so initialisation knows every subfolder: web data
     * goes to internal storage, while asset packs and unprocessed downloads go to external
     * storage.
     */
    private void createDefaultDirectories(Context context) {
        StorageManager.INSTANCE.addStorageMapping(SUBFOLDER_TYPE.WEB, STORAGE_TYPE.INTERNAL, "/web/");
        StorageManager.INSTANCE.addStorageMapping(SUBFOLDER_TYPE.ASSET_PACK, STORAGE_TYPE.EXTERNAL, "/assetpacks/");
        StorageManager.INSTANCE.addStorageMapping(SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS, STORAGE_TYPE.EXTERNAL, "/unprocessed/");
        StorageManager.INSTANCE.intialise(context);
    }

    /**
     * Two separate upgrades run here. The cached news file is moved when the saved storage version
     * is older than UPGRADE_1_VER, and asset packs are reconciled whenever a tmp folder is left at
     * either storage root. Saving the version at the end keeps the first upgrade from running
     * again.
     */
    private void migrateToDirectories(Context context) {
        //check if upgrading to version with this fallback before
        float lastRecordedStorageManagerVersion = StorageManager.INSTANCE.getSavedVersionNumber();

        if (lastRecordedStorageManagerVersion < StorageManager.UPGRADE_1_VER) {
            //check for file in every locaton and copy to correct location
            StorageManager.INSTANCE.migrateFile("local_news_cached.json", SUBFOLDER_TYPE.WEB, STORAGE_TYPE.EXTERNAL, true);

            //delete old locations to prevent duplicate searches
            if (StorageManager.INSTANCE.isExternalStorageAvailable()) {
                // WEB now maps to internal storage, so the external WEB folder is the stale
                // location, and deleting it stops the file being found twice.
                StorageManager.INSTANCE.deleteDirectory(STORAGE_TYPE.EXTERNAL, SUBFOLDER_TYPE.WEB);
            }
        }

        //check if move assetpacks to external ...
        boolean debugForceUpgrade = debugCreateTemp;  // set to true wen testing version upgrades
        // A tmp folder at either storage root triggers the asset pack pass. External storage is
        // only probed when it is available; otherwise it counts as having no tmp folder.
        boolean gotExternalStorage = StorageManager.INSTANCE.isExternalStorageAvailable();
        String tmpPathInternal = StorageManager.INSTANCE.getStorageAbsolutePath(STORAGE_TYPE.INTERNAL)+"/tmp/";
        boolean tmpExistsInternal = new File(tmpPathInternal).exists();
        boolean tmpExistsExternal = false;
        if (gotExternalStorage) {
            String tmpPathExternal = StorageManager.INSTANCE.getStorageAbsolutePath(STORAGE_TYPE.EXTERNAL) + "/tmp/";
            tmpExistsExternal = new File(tmpPathExternal).exists();
        }
        if (debugForceUpgrade || tmpExistsExternal || tmpExistsInternal) {
            String fullPathToInternalAssetpackFolder = StorageManager.INSTANCE.getSubfolderPath(STORAGE_TYPE.INTERNAL ,SUBFOLDER_TYPE.ASSET_PACK);
            // Replacing a null listing with an empty array means both loops below run zero times.
            File assetpackFolderInternalContents[] = new File(fullPathToInternalAssetpackFolder).listFiles();
            if (assetpackFolderInternalContents == null) { //folder missing or unreadable
                assetpackFolderInternalContents = new File[0];
            }
            if (gotExternalStorage) {
                String assetpackPathExternal = StorageManager.INSTANCE.getSubfolderPath(STORAGE_TYPE.EXTERNAL, SUBFOLDER_TYPE.ASSET_PACK);
                // Each internal pack is moved toward external storage and the newer copy wins. For
                // example, an internal a.zip newer than the external a.zip is copied over it and
                // then deleted internally. An older internal a.zip is just deleted, and an
                // internal-only b.zip is copied across and then deleted.
                for (File assetpackFileInternal : assetpackFolderInternalContents) {
                    StorageManager.INSTANCE.getFileName(assetpackFileInternal.getAbsolutePath(), false);
                    String fullPathToInternalAssetPack = assetpackFileInternal.getAbsolutePath();
                    if (assetpackPathExternal != null) {
                        String fullPathToExternalAssetPack = assetpackPathExternal + assetpackFileInternal.getName();

                        File assetpackFileExternal = new File(fullPathToExternalAssetPack);
                        if (assetpackFileExternal.exists()) {
                            //check which is newer
                            StorageManager.STORAGE_TYPE storageOfNewestFile = StorageManager.INSTANCE.getStorageOfNewestFile(assetpackFileInternal, assetpackFileExternal);

                            //overwrite older file
                            if (storageOfNewestFile == STORAGE_TYPE.INTERNAL) { //move internal to external
                                // The copy comes first so the internal pack is removed only after
                                // the copy call has returned.
                                StorageManager.INSTANCE.copy(fullPathToInternalAssetPack, fullPathToExternalAssetPack, true);
                                //remove from internal
                                File originalFile = new File(fullPathToInternalAssetPack);
                                if (originalFile.exists()) {
                                    originalFile.delete();

                                }
                            } else {  //external newest, delete internal
                                assetpackFileInternal.delete();
                            }
                        } else {  //assetpack internal only, move to external
                            StorageManager.INSTANCE.copy(fullPathToInternalAssetPack, fullPathToExternalAssetPack, true);
                            //remove from internal
                            File originalFile = new File(fullPathToInternalAssetPack);
                            if (originalFile.exists()) {
                                originalFile.delete();
                            }
                        }
                    } else {
                        Log.e(TAG, "NO PATCH TO EXTERNAL ASSETPACKS... but we have external storage. Dir should have been created");
                    }
                }

                Log.w(TAG, "REFRESH path to external assetpack folder and contents list");
                //UPDATE MISSION REPOSITORY (new assetpack build)
                File[] assetpackFolderExternalContents = assetpackPathExternal != null ? new File(assetpackPathExternal).listFiles() : null;
                if (assetpackFolderExternalContents != null && assetpackFolderExternalContents.length > 0) {
                    for (final File assetpackFileExternal : assetpackFolderExternalContents) {
                        // Each pack's mission code is its file name as returned by getFileName,
                        // and its script is extracted from that pack's own path.
                        final String missionCode = StorageManager.INSTANCE.getFileName(assetpackFileExternal.getAbsolutePath(), false);
                        DataManager.extractMissionScript(missionCode, assetpackFileExternal.getAbsolutePath());
                    }
                }
            } else {  //no external, extract from internal


                // Without external storage, packs stay internal and are extracted from there
                // without any moving.
                for (final File assetpackFileInternal : assetpackFolderInternalContents) {
                    final String missionCode = StorageManager.INSTANCE.getFileName(assetpackFileInternal.getAbsolutePath(), false);
                    DataManager.extractMissionScript(missionCode, assetpackFileInternal.getAbsolutePath());

                }
            }

            // Removing both tmp folders clears the trigger, so the pack pass does not repeat on
            // the next start unless a tmp folder appears again.
            if (gotExternalStorage) {
                //delete the tmp asset dir
                StorageManager.INSTANCE.deleteDirectory(STORAGE_TYPE.EXTERNAL, "/tmp/");
            }
            StorageManager.INSTANCE.deleteDirectory(STORAGE_TYPE.INTERNAL, "/tmp/");
        }


        //mark that we upgraded to new storageManager version
        StorageManager.INSTANCE.saveVersionNumber();
    }

    /**
     * Stores the identity from IdentityManager in a static field on Download, shared by every
     * later reader of that field.
     */
    private void setDownloadZUID(Context context) {
        //set zuid for download manager
        Download.X_ZUID_VALUE = IdentityManager.id(context);
    }

    /**
     * Both fonts are loaded from the app's assets once here and kept on the TypefaceProvider
     * singleton.
     */
    private void setUpTypefaceProvider(Context context) {
        //initialize TypefaceProvider
        TypefaceProvider.INSTANCE.setZomboidSansRegular(Typeface.createFromAsset(context.getAssets(), "zomboid-sans-regular.otf"));
        TypefaceProvider.INSTANCE.setZomboidSansBold(Typeface.createFromAsset(context.getAssets(), "zomboid-sans-bold.otf"));
    }


    private void setUpDatabaseFiles(Context context) {
        MigrationManager migrationManager = new MigrationManager(context);
        Migration2p0u5Manager migration2p0u5Manager = new Migration2p0u5Manager(context);

        // Acts only when there is no ZR2 database yet. An existing ZR1 database is converted into
        // one; otherwise both migration managers are marked as migrated, because there is no older
        // data to carry over.
        if (!migrationManager.zombiesRun2DatabaseExists()) {
            //if old database exists then migrate remaining data and rename it
            if (migrationManager.zombiesRun1DatabaseExists()) {
                migrationManager.makeZR2DatabaseFromZR1Database();
            } else { // otherwise we are a new user or alpha/beta user who has now deleted their database
                migrationManager.setMigrated();
                migration2p0u5Manager.setMigrated();
            }
        }
    }

    /**
     * Runs on the background thread. It reads the current player through the activity's database
     * helper and builds the report from both, and onPostExecute later passes that report to the
     * activity.
     */
    private ActivityReport setUpPlayerStats(Context context) {
        //generate cached player stats
        DatabaseHelper databaseHelper = ((ZombiesRunMainActivity)mContext).getDatabaseHelper();
        Player player = databaseHelper.getCurrentPlayer(mContext); //todo: place getCurrentPlayer in background task
        ActivityReport activityReport = new ActivityReport(mContext, player, databaseHelper);
        return activityReport;   //todo: should also listen for similar events in logged out activities
    }
}
