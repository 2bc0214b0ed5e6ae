/*
 * Runs app startup: it copies the package's version code and name into Constants, registers
 * storage folder mappings and initialises StorageManager, and migrates the older storage layout.
 * It then stores the device identity for downloads, loads two fonts into TypefaceProvider and sets
 * the database migration state. startUp calls the steps in a fixed order, and the storage
 * migration reads state that StorageManager only has after initialisation.
 */
package com.dalralix.zombiesrun2.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;
import com.dalralix.zombiesrun2.zombielink.IdentityManager;

public class StartupManager {
	private static final String TAG = "StartupManager";
	private static final boolean debugLog = false;
	public void startUp(Context ctx) {
		try {
			ComponentName comp = new ComponentName(ctx, StartupManager.class);
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(
										comp.getPackageName(), 0);
			// If the package lookup throws, Constants keep their earlier values and startup still
			// continues.
			Constants.BUILD_NUMBER = pinfo.versionCode;
			Constants.BUILD_NAME = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		Log.w(TAG, "startUp() - version code "+Constants.BUILD_NUMBER+", version name "+Constants.BUILD_NAME);
		// Mappings must be registered before intialise, and initialisation must come before the
		// migration reads the saved version.
		createDefaultDirectories(ctx);
		migrateToDirectories(ctx);
		setDownloadZUID(ctx);
		setUpTypefaceProvider(ctx);
		setUpDatabaseFiles(ctx);
	}
	private void createDefaultDirectories(Context ctx) {
		// Each mapping ties a subfolder type to internal or external storage under the given
		// relative path.
		StorageManager.INSTANCE.addStorageMapping(Constants.SUBFOLDER_TYPE.WEB, StorageManager.STORAGE_TYPE.INTERNAL, "/web/");
		StorageManager.INSTANCE.addStorageMapping(Constants.SUBFOLDER_TYPE.TEMP, StorageManager.STORAGE_TYPE.EXTERNAL, "/tmp/");
		StorageManager.INSTANCE.addStorageMapping(Constants.SUBFOLDER_TYPE.ASSET_PACK, StorageManager.STORAGE_TYPE.EXTERNAL, "/assetpacks/");
		StorageManager.INSTANCE.intialise(ctx);
	}
	private void  migrateToDirectories(Context ctx) {
		float lastRecordedStorageManagerVersion = StorageManager.INSTANCE.getSavedVersionNumber();
		// Runs only when the saved version is below the current VERSION, for example saved 1.0
		// against 2.0.
		if(lastRecordedStorageManagerVersion < StorageManager.VERSION) {
			StorageManager.INSTANCE.migrateFile("localnews.json", Constants.SUBFOLDER_TYPE.WEB, StorageManager.STORAGE_TYPE.EXTERNAL, true);
			// The old external web folder is removed only when external storage is available.
			if(StorageManager.INSTANCE.isExternalStorageAvailable()) 
				StorageManager.INSTANCE.deleteDirectory(StorageManager.STORAGE_TYPE.EXTERNAL, Constants.SUBFOLDER_TYPE.WEB);
		}
		// Saved on every launch, so the migration above runs once per VERSION increase.
		StorageManager.INSTANCE.saveVersionNumber();
	}
	private void setDownloadZUID(Context ctx) {
		// Kept in a static field of Download, so downloads can read it without a Context.
		Download.X_ZUID_VALUE = IdentityManager.id(ctx);
	}
	private void setUpTypefaceProvider(Context ctx) {
		// Both fonts are loaded by file name from the APK's assets folder.
		TypefaceProvider.INSTANCE.setZomboidSansRegular(Typeface.createFromAsset(ctx.getAssets(), "zomboid-sans-regular.otf"));
		TypefaceProvider.INSTANCE.setZomboidSansBold(Typeface.createFromAsset(ctx.getAssets(), "zomboid-sans-bold.otf"));
	}
	private void setUpDatabaseFiles(Context ctx) {
		MigrationManager migrationManager = new MigrationManager(ctx);
		Migration2p0u5Manager migration2p0u5Manager = new Migration2p0u5Manager(ctx);
		// Database haven't been migrated
		if (!migrationManager.zombiesRun2DatabaseExists()) {
			if (migrationManager.zombiesRun1DatabaseExists()) {
				// ZR1 database exists and needs migrating
				migrationManager.makeZR2DatabaseFromZR1Database();
			} else {
				// No databaseFile exists, use new database File, no migration needed
				migrationManager.setMigrated(); // also setting for 2.0.5
				migration2p0u5Manager.setMigrated();
			}
		}
	}
}
