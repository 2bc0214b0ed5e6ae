/*
 * Base class for mission-list screens, with shared helpers for subclasses. It places a
 * MissionSettingsBarFragment in the settings-bar container, starts and cancels a mission's
 * asset-pack download, and forwards a run configuration to that settings bar. mSettingsBar stays
 * null until createSettingsBar runs, so that call must come before startMission or any use of
 * getSettingsBar.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.RunConfiguration;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;

public abstract class MissionListFragment extends ZombiesRunMenuFragment {

    public static final String TAG = "MissionListFragment";
    public static final boolean DLOG = true;

    protected int mCategoryIndex = 0;
    protected MissionCategoryItem mCategoryObject;
    protected MissionSettingsBarFragment mSettingsBar;
    protected MissionListItem mCurrentMissionListItem;


    protected void createSettingsBar() {
        mSettingsBar = new MissionSettingsBarFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment already sits in the container. commit is asynchronous,
        // so mSettingsBar is assigned at once, but the new fragment may not have its view until
        // the transaction runs.
        transaction.replace( R.id.missions_list_settings_bar, mSettingsBar);
        transaction.commit();
    }

    public MissionSettingsBarFragment getSettingsBar() {
        return mSettingsBar;
    }

    // ---------------- Download Management

    protected boolean startMissionDownload( Mission theMission, int theRunType,  String theStrandedStartLevel ) {
        Log.d(TAG, "startMissionDownload() " +  theMission.getName());

        // Returns true only when this call started a download. If the pack already has a Download
        // object, nothing is started and the result is false.
        boolean isDownloading = false;
        boolean debug_useFakeDownloads = false;

        AssetPack packToDownload = theMission.getAssetPack();

        Download existingDownload = packToDownload.getDownload();
        if (existingDownload == null) {
            Log.w(TAG, "AssetPack Download start..." + theMission.getCode());

            // The fake-download flag is false on every call from this method.
            theMission.getAssetPack().startDownload( theRunType, theStrandedStartLevel, debug_useFakeDownloads );
            isDownloading = true;
        }

        return isDownloading;
    }

    /**
     * Starts the download with run type 0 and no stranded start level.
     */
    protected boolean startMissionDownload( Mission theMission ) {
        return startMissionDownload( theMission, 0, null );
    }


    protected void stopMissionDownload( Mission theMission ) {
        Log.d(TAG, "stopMissionDownload() " +  theMission.getName());

        AssetPack packToCancelDownload = theMission.getAssetPack();

        Download existingDownload = packToCancelDownload.getDownload();
        // Nothing is cancelled when the pack has no Download, so calling this before a start, or
        // calling it again, has no effect.
        if (existingDownload != null) {
            ZombieDownloadManager.cancelDownload( packToCancelDownload.getDownload() );
        }
    }

    protected void startMission( RunConfiguration theRunConfig ) {

        Log.d(TAG, "startMission( RunConfiguration ) " + theRunConfig.getMission().getCode() + " - " + theRunConfig.getMission().getName() );
        Log.d(TAG, theRunConfig.toString());

        // forward the options onto the settings bar
        mSettingsBar.startMissionPreCheck( theRunConfig );

    }

}
