/*
 * Builds a text report of where one mission code's data is found and which content versions each
 * copy holds, then appends the report to a file in the public Downloads folder. The report has
 * three parts, in this order. First, the mission's entry in three tables of contents from the
 * DataManager. Second, the mission's .json and .zip files across every subfolder type and storage
 * type. Third, the Mission object held by MissionProvider. writeToLog builds the report, can also
 * log it to the console, and appends it with a message to a file named after the mission code and
 * the current second.
 */
package com.dalralix.zombiesrun2.debug;

import android.os.Environment;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;
import com.dalralix.zombiesrun2.data.DataManager;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.models.serialised.TableOfContents;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.utils.system.StorageManager;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionDataLogger
{
    public final static String TAG = "MissionDataLogger";

    private DataManager mDataManager;

    private String mMissionCode;

    public MissionDataLogger(String missionCode, DataManager dataManager) {
        mMissionCode = missionCode;
        mDataManager = dataManager;
    }

    /**
     * Returns "" for a null table. Otherwise it returns the entry's name and content_versions
     * lines, each starting with leadingString, or a NO ENTRY line when the table has no entry for
     * this mission. If a key is missing, JSONObject.get throws a JSONException, which is only
     * printed, so any line added before it stays in the result.
     */
    private String getTocData(String leadingString, TableOfContents toc) {
        String current = "";

        if (toc != null) {
            JSONObject missionData = toc.getMissionTocEntries().get(mMissionCode);
            try {
                if (missionData != null) {
                    current += leadingString + "name: " + missionData.get("name").toString() + "\n";
                    current += leadingString + "content_versions: " + missionData.get("content_versions").toString() + "\n";
                } else {
                    current += "NO ENTRY FOR " + mMissionCode + "\n";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return current;
    }

    /**
     * Queries the preload (backup), downloaded and installed tables, in that order. Each heading
     * is added even when its table is null, and in that case nothing follows the heading.
     */
    private String getCurrentTocState() {
        String current = "";

        TableOfContents backUpToc = mDataManager.getPreloadToc(mDataManager.getContext());
        current += "backup TOC: \n " + getTocData("\t", backUpToc);

        TableOfContents downloadToc = mDataManager.getDownloadedToc();
        current += "downloaded TOC: \n " + getTocData("\t", downloadToc);

        TableOfContents installedToc = mDataManager.getInstalledMissionsToc();
        current += "installed TOC: \n " + getTocData("\t", installedToc);

        return current;
    }

    /**
     * Walks every pair of subfolder type and storage type twice. The first pass reads code +
     * ".json" directly; the second reads the entry named code + ".json" inside code + ".zip". Only
     * files that exist add a heading naming the subfolder, the storage type and the file.
     */
    private String getCurrentFileState() {
        String current = "";
        String leadingString = "\t";

        for (Constants.SUBFOLDER_TYPE subfolderType : Constants.SUBFOLDER_TYPE.values()) {

            for (StorageManager.STORAGE_TYPE storageType : StorageManager.STORAGE_TYPE.values()) {
                StorageManager manager = StorageManager.INSTANCE;

                String folderPath = manager.getSubfolderPath(storageType, subfolderType);
                String missionJsonName = mMissionCode + ".json";
                boolean exists = manager.checkFileExists(folderPath + missionJsonName);

                if (exists) {
                    current += "\n" + subfolderType.toString() + ", " + storageType.toString() + ", " + missionJsonName + "\n";
                    JSONObject missionData = JSONHelper.getLocalJson(folderPath + missionJsonName);
                    if (missionData != null) {
                        try {
                            current += leadingString + "name: " + missionData.get("name").toString() + "\n";
                            current += leadingString + "content_versions: " + missionData.get("content_versions").toString() + "\n";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Here NO ENTRY means the file exists but getLocalJson returned null.
                        current += "NO ENTRY FOR " + mMissionCode + "\n";
                    }
                }
            }
        }

        for (Constants.SUBFOLDER_TYPE subfolderType : Constants.SUBFOLDER_TYPE.values()) {
            for (StorageManager.STORAGE_TYPE storageType : StorageManager.STORAGE_TYPE.values()) {
                StorageManager manager = StorageManager.INSTANCE;

                String folderPath = manager.getSubfolderPath(storageType, subfolderType);
                String missionJsonName = mMissionCode + ".json";
                String missionZipName = mMissionCode + ".zip";

                boolean exists = manager.checkFileExists(folderPath + missionZipName);
                if (exists) {
                    current += "\n" + subfolderType.toString() + ", " + storageType.toString() + ", " + missionZipName + "\n";

                    String redditMissionString = JSONHelper.readZipArchivedJSONAsString(folderPath + missionZipName, missionJsonName);
                    JSONObject missionData = null;
                    // The parse has its own try, so text that fails to parse leaves missionData
                    // null. That case is reported as NO ENTRY below, and the loop goes on.
                    try {
                        missionData = new JSONObject(redditMissionString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        if (missionData != null) {
                            current += leadingString + "name: " + missionData.get("name").toString() + "\n";
                            current += leadingString + "content_versions: " + missionData.get("content_versions").toString() + "\n";
                        } else {
                            current += "NO ENTRY FOR " + mMissionCode + "\n";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return current;
    }

    /**
     * Reports the in-memory Mission's content versions through its toStringContentVersions, or a
     * NO OBJECT line if MissionProvider has no mission for this code.
     */
    private String getCurrentInMemoryState() {
        String current = "";
        String leadingString = "\t";

        Mission mission = MissionProvider.INSTANCE.findMission(mMissionCode);
        if (mission != null) {
            current += leadingString + mission.toStringContentVersions();
        } else {
            current += "NO OBJECT FOR " + mMissionCode + "\n";
        }

        return current;
    }

    public String getCurrentStateReport() {
        String current = "STATUS REPORT FOR MISSION " + mMissionCode;
        
        current += "\n TOC State >> " + getCurrentTocState();
        current += "\n FILE State >> " + getCurrentFileState();
        current += "\n MEM State >> " + getCurrentInMemoryState();
        
        return current;
    }

    /**
     * The file name is "Data Report-", then the mission code, then a timestamp to the second, so
     * reports written within the same second share one file. If createNewFile fails, the error is
     * only printed and the File is still returned.
     */
    private File createLogFile() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String filename = "Data Report-" + mMissionCode + "-" + getCurrentTime(false) + ".txt";

        File logFile = new File(downloads, filename);

        if (!logFile.exists()) {
            try {
                logFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return logFile;
    }

    /**
     * The report is built once and used for both the console and the file, so both show the same
     * state. The file is opened in append mode and receives the message, a blank line, the report
     * and a newline. The finally block closes the writer even if an append fails, and an
     * IOException is only printed.
     */
    public void writeToLog(boolean toConsole, String message) {
        String report = getCurrentStateReport();
        if (toConsole) {
            Log.w(TAG, "*******\n" + message + "\n" + report + "\n");
        }

        File dataLog = createLogFile();

        if (dataLog != null) {
            try {
                FileWriter fileWriter = new FileWriter(dataLog, true);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                try {
                    bufferedWriter.append(message);
                    bufferedWriter.newLine();
                    bufferedWriter.newLine();
                    bufferedWriter.append(report);
                    bufferedWriter.newLine();
                } finally {
                    bufferedWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "NO LOG FILE!!");
        }
    }

    /**
     * Formats local time as year-month-day_hour.minute.second, with each part from month down to
     * second padded to two digits. The month gets +1 because Calendar months start at zero. When
     * requested, milliseconds are appended unpadded, so 5 ms gives ".5".
     */
    private static String getCurrentTime(boolean includeMillis) {
        Calendar c = Calendar.getInstance();

        int millis = c.get(Calendar.MILLISECOND);
        int seconds = c.get(Calendar.SECOND);
        int minutes = c.get(Calendar.MINUTE);
        int hours = c.get(Calendar.HOUR_OF_DAY);

        int date = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);

        String time = getLeadingZeroInt(year) + "-" + getLeadingZeroInt(month) + "-" + getLeadingZeroInt(date) +
                "_" + getLeadingZeroInt(hours) + "." + getLeadingZeroInt(minutes) + "." + getLeadingZeroInt(seconds);

        if (includeMillis) {
            time = time + "." + millis;
        }

        return time;
    }

    /**
     * Values from 0 to 9 get a leading zero: 7 becomes "07", while 12 stays "12".
     */
    private static String getLeadingZeroInt(int integer) {
        return integer < 10 ? "0" + Integer.toString(integer) : Integer.toString(integer);
    }
}
