/*
 * Tracks one mission's downloadable asset archive: its install state, where its zip is downloaded
 * and installed, the loaded ZipResourceFile, and the active Download. The download and install
 * directories come from StorageManager and are recomputed whenever the storage type changes. A
 * null storage type means not installed and drops the loaded zip, while a set type opens the zip
 * from the install path and marks the pack INSTALLED. Starting a real download resets the storage
 * type to null before an AssetPackDownload is built from this pack's URL, download path and title;
 * that download then moves the state as it proceeds.
 */
package com.dalralix.zombiesrun2.download;

import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.debug.FakeMissionAssetPackDownload;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.web.ZombieUrlHelper;

import java.io.File;

public class AssetPack {

    private static final String TAG = "AssetPack";

    private static final boolean debugLog = false;
    private static final boolean debugLogLocalZipDetails = false;
    private static final boolean debugLogState = false;

    /**
     * AssetPackDownload sets the three middle states, while refreshDirectories and
     * loadDownloadedZipFile set NOT_INSTALLED and INSTALLED.
     */
    public enum STATE {
        NOT_INSTALLED,
        QUEUED_FOR_DOWNLOAD,
        DOWNLOADING,
        AWAITING_INSTALL,
        INSTALLED
    }

    private STATE mState = STATE.NOT_INSTALLED;

    /**
     * Expected size in bytes supplied by the caller; AssetPackDownload uses it as the download's
     * total for progress.
     */
    private int mFileSizeBytesFromTOC;
    private String mAssetUrl;

    private String downloadDirectory;
    private String installDirectory;
    private String zipFileName;

    //Storage type the installed pack is loaded from; null when not installed.
    private StorageManager.STORAGE_TYPE currentStorageType;

    private Mission mMission;
    private Download mDownload;

    private ZipResourceFile zipFile;
    private String formattedTitle;

    public AssetPack(int fileSizeBytesFromTOC, Mission Mission) {
        this.mFileSizeBytesFromTOC = fileSizeBytesFromTOC;
        this.mMission = Mission;
        this.mAssetUrl = ZombieUrlHelper.getAssetUrl(Mission.getCode());
        // Runs before zipFileName is assigned. This works because, with no storage type set yet,
        // it only picks directories and marks the pack NOT_INSTALLED.
        refreshDirectories();

        formattedTitle = mMission.getFormattedDownloadName();

        zipFileName = mMission.getCode() + ".zip";
        mDownload = null;
    }

    public void setState(STATE state) {
        if (this.mState != state) {
            this.mState = state;
        }
    }

    public STATE getState() {
        return mState;
    }

    /**
     * A non-null type opens the zip from that storage's install path; null clears any loaded zip
     * and marks the pack NOT_INSTALLED.
     */
    public void setCurrentStorageType(StorageManager.STORAGE_TYPE storageType) {
        this.currentStorageType = storageType;
        refreshDirectories();
    }

    public StorageManager.STORAGE_TYPE getCurrentStorageType() {
        return currentStorageType;
    }

    public Download getDownload() {
        return mDownload;
    }

    public String getAssetUrl() {
        return mAssetUrl;
    }

    public Mission getMission() {
        return mMission;
    }

    public String getFormattedTitle() {
        return formattedTitle;
    }

    public int getFileSizeFromTOC() {
        return mFileSizeBytesFromTOC;
    }

    //region directories

    //If currentStorageType is null, the preferred storage directory will be chosen.
    private void refreshDirectories() {
        //Downloads are always stored in unprocessed downloads initially.
        this.downloadDirectory = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);

        if (currentStorageType == null) {
            this.installDirectory = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.ASSET_PACK);

            if (zipFile != null) {
                clearDownloadedZipFile();
            }
            setState(STATE.NOT_INSTALLED);
        } else {
            this.installDirectory = StorageManager.INSTANCE.getSubfolderPath(currentStorageType, Constants.SUBFOLDER_TYPE.ASSET_PACK);
            loadDownloadedZipFile();
        }
    }

    /**
     * Reads the length of the file at the install path, not the download path, and casts it to
     * int; File.length gives 0 for a missing file.
     */
    public long getActualZipFileSize() {

        int actualSize = 0;

        File tempFile = getDownloadedZipFile();

        if (tempFile == null) {
            Log.e(TAG, "file doesn't exist. Return size 0.");
        } else {
            actualSize = (int) tempFile.length();
        }

        return actualSize;
    }

    //endregion

    //region zipFile management

    public ZipResourceFile getZipFile() {
        return zipFile;
    }

    private void setZipFile(ZipResourceFile zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * If the ZipResourceFile constructor throws, for example because the file is absent, the
     * exception is only printed, and both the state and the previously loaded zip stay as they
     * were.
     */
    private void loadDownloadedZipFile() {
        try {

            setZipFile(new ZipResourceFile(getInstallFilePath()));

            if (zipFile == null) {
                Log.e(TAG, "zipFile NULL");
                setState(STATE.NOT_INSTALLED);
            } else {
                setState(STATE.INSTALLED);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearDownloadedZipFile() {
        setZipFile(null);
    }

    //endregion

    //region paths generation

    public String getDownloadPath() {
        // Paths are plain concatenation, so each directory string must end with a separator for
        // the result to name a file inside it.
        return downloadDirectory+ zipFileName;
    }

    public String getInstallFilePath() {
        return installDirectory+ zipFileName;
    }

    //endregion

    //region download management

    //region create/cancel/delete a download

    private void createDownload(int position, String workoutSectionIdentifier, boolean fake) {
        if (fake) {
            mDownload = new FakeMissionAssetPackDownload(position, this);
        } else {
            setCurrentStorageType(null);
            mDownload = new AssetPackDownload(position, workoutSectionIdentifier, this);
        }
    }

    /**
     * Forgets the download and resets storage, leaving the pack NOT_INSTALLED with no zip loaded.
     */
    public void clearDownload() {
        mDownload = null;
        setCurrentStorageType(null);
    }

    /**
     * The position and optional category identifier go to the new download, which is then handed
     * to ZombieDownloadManager to run.
     */
    public void startDownload(int position, String workoutSectionIdentifier, boolean fake) {
        createDownload(position, workoutSectionIdentifier, fake);
        ZombieDownloadManager.startDownload(mDownload);
    }

    public void startDownload(int position, boolean fake) {
        startDownload(position, null, fake);
    }


    // Removes the reference to a failed download so it can start from scratch.
    public void downloadFailed() {
        // Unlike clearDownload, this leaves the storage type, loaded zip and state as they are.
        if (mDownload != null) {
            mDownload = null;
        }
    }

    public void downloadCompleted() {
        mDownload = null;
    }

    //endregion

    //endregion

    //region zip file management

    private File getDownloadedZipFile() {
        return new File(getInstallFilePath());
    }

    //endregion
}
