/*
 * Describes one mission's JSON script in terms of paths. The script is fetched from a URL built
 * from the mission code, downloaded into the unprocessed-downloads folder and installed in the web
 * folder, and in both folders the file is named after the mission code plus ".json". startDownload
 * refreshes both folders, wraps this object in a new ScriptFileDownload and hands it to
 * ZombieDownloadManager. The Download is held until clearDownload, and isDownloading only reports
 * whether one is held. The static helpers let callers locate or read an installed script by
 * mission code without building an instance.
 */
package com.dalralix.zombiesrun2.download;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;
import com.dalralix.zombiesrun2.utils.web.ZombieUrlHelper;

import java.io.File;

public class ScriptFile {
    private static final String TAG = "ScriptFile";
    private static final boolean debugLog = false;

    private Mission mMission;
    private String mScriptUrl;
    private String formattedTitle;
    private String mDownloadDirectory;
    private String mInstallDirectory;
    private String mScriptFileName;
    private Download mDownload;

    /**
     * The URL, title and file name are fixed here from the mission; only the folders are
     * recomputed later.
     */
    public ScriptFile(Mission mission) {
        mMission = mission;
        mScriptUrl = ZombieUrlHelper.getMissionScriptUrl(mission.getCode());
        refreshPreferredDirectories();
        formattedTitle = mMission.getFormattedDownloadName();
        mScriptFileName = mMission.getCode() + ".json";
    }

    public String getFileName() {
        return mScriptFileName;
    }

    public Download getDownload() {
        return mDownload;
    }

    public boolean isDownloading() {
        return mDownload != null;
    }

    public String getScriptUrl() {
        return mScriptUrl;
    }

    public Mission getMission() {
        return mMission;
    }

    public String getFormattedTitle() {
        return formattedTitle;
    }

    /**
     * Folder and name are joined by plain concatenation, so any separator has to come from the
     * folder path StorageManager returns.
     */
    public String getDownloadPath() {
        return mDownloadDirectory + mScriptFileName;
    }

    public String getInstallPath() {
        return mInstallDirectory + mScriptFileName;
    }

    /**
     * Called at construction and again before each download, so the download path reflects the
     * storage preference at that moment.
     */
    public void refreshPreferredDirectories() {
        mDownloadDirectory = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS);
        mInstallDirectory = StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
    }

    private void createDownload() {
        refreshPreferredDirectories();

        // Replaces any Download held before; the new one reads getDownloadPath after the refresh
        // above.
        mDownload = new ScriptFileDownload(this);
    }

    public void clearDownload() {
        mDownload = null;
    }

    public void startDownload() {
        createDownload();

        ZombieDownloadManager.startDownload(mDownload);
    }

    /**
     * Returns null rather than a File for a path that does not exist; getDownloadedFile works the
     * same way.
     */
    public File getInstalledFile() {
        File f = new File(getInstallPath());
        if (!f.exists()) {
            f = null;
        }
        return f;
    }

    public File getDownloadedFile() {
        File f = new File(getDownloadPath());
        if (!f.exists()) {
            f = null;
        }
        return f;
    }

    private static String getInstallFolderPath() {
        return StorageManager.INSTANCE.getPreferredSubfolderPath(Constants.SUBFOLDER_TYPE.WEB);
    }

    public static String getScriptFileFullPath(String missionCode) {
        return getInstallFolderPath() + missionCode + ".json";
    }

    /**
     * Reads from the web folder chosen at call time, which may differ from the folder an instance
     * captured earlier.
     */
    public static String readInstalledMissionScript(String missionCode) {
        String pathToFile = getScriptFileFullPath(missionCode);

        return JSONHelper.readLocalJSONAsString(pathToFile);
    }
}
