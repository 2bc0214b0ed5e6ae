/*
 * Builds a player's run history as RunStatistics sorted by start time, applying a
 * mission-to-artefact unlock list that is parsed from an asset once and shared by every report.
 * From that history it derives, for each first-mission code, the starting decision of the latest
 * run that recorded one. Summed, averaged and maximum Statistics are computed on first request and
 * cached. A second constructor narrows an existing report to a date window and shares its
 * RunStatistics objects.
 */
package com.dalralix.zombiesrun2.data.statistics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.utils.text.RawStringHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * Aggregates and exposes run data.
 */
public class ActivityReport {

    private static final String TAG = "ActivityReport";
    private static final boolean DLOG = false;
    private static final boolean DLOG_MISSION_ARTEFACT_LIST = false;

    // static to save parsing and storing data for every report

    private static HashMap<String, ArrayList<String>> sArtefactUnlockList;

    private ArrayList<RunStatistics> mRunStatistics;
    private HashMap<String, String> mPreviousStartingDecisions;
    private Statistics mTotalStatistics;
    private Statistics mAverageStatistics;
    private Statistics mMaxStatistics;

    public ActivityReport(Context context, Player player, DatabaseHelper databaseHelper) {

        // decode json in static structure
        if (sArtefactUnlockList == null) {
            // Runs only for the first report built in this process; the parsed map is then reused
            // by every later report without reading the asset again.
            Log.d(TAG, "UNLOCK ARTEFACTS");

            Gson gson = new GsonBuilder().create();
            String unlockListJSON = RawStringHelper.getAsset(context, "shared/JSON/mission_artefact_unlock_list.json");

            Type MyType = new TypeToken<HashMap<String, ArrayList<String>>>() {
            }.getType();
            sArtefactUnlockList = gson.fromJson(unlockListJSON, MyType);
        }

        ArrayList<RunRecord> runRecords = MissionRecord.getAllRunRecords(player, databaseHelper);
        mRunStatistics = new ArrayList<RunStatistics>();
        for (RunRecord runRecord : runRecords) {
            RunStatistics aRoarRunStats = new RunStatistics(runRecord);

            // Each run is adjusted with the shared unlock list before it is stored, so every
            // report built here sees the same forced unlocks.
            aRoarRunStats.forceArtefactUnlocks(sArtefactUnlockList);

            mRunStatistics.add(aRoarRunStats);
        }
        // Sorting oldest first matters to setupDecisions, where later runs overwrite earlier ones.
        Collections.sort(mRunStatistics, new RunStatisticsComparator());

        setupDecisions();
    }

    /**
     * Copy the runs started between the two dates from another activity report
     *
     * @param source
     * @param leftLimit
     * @param rightLimit
     */
    public ActivityReport(ActivityReport source, Date leftLimit, Date rightLimit) {
        mRunStatistics = new ArrayList<RunStatistics>();
        for (RunStatistics sourceStat : source.getRunStatistics()) {
            Date runStartDate = sourceStat.getRunStarted();
            // Both bounds are exclusive: with a window from 1 March to 31 March, a run started
            // exactly at either limit is left out. Kept runs stay in the source's order, and the
            // unlock step is not repeated because the objects are the source's own.
            if (runStartDate.after(leftLimit) == true && runStartDate.before(rightLimit) == true) {
                mRunStatistics.add(sourceStat);
            }
        }

        setupDecisions();
    }

    /**
     * Orders runs by start date ascending; as an inner class, each instance holds a reference to
     * its report.
     */
    public class RunStatisticsComparator implements Comparator<RunStatistics> {
        @Override
        public int compare(RunStatistics lhs, RunStatistics rhs) {
            return lhs.getRunStarted().compareTo(rhs.getRunStarted());
        }

    }

    /**
     * Walks the runs in list order, so for a mission started several times the map ends with the
     * decision of the last such run. Runs missing either value are skipped and do not clear an
     * earlier entry.
     */
    private void setupDecisions() {
        mPreviousStartingDecisions = new HashMap<String, String>();

        for (RunStatistics runStat : mRunStatistics) {
            String firstMissionCode = runStat.getFirstMissionCode();
            String firstMissionStartingDecision = runStat.getFirstMissionStartingDecision();

            if (firstMissionCode != null && firstMissionStartingDecision != null) {
                mPreviousStartingDecisions.put(firstMissionCode, firstMissionStartingDecision);
            }
        }
    }

    public HashMap<String, String> getPreviousStartingDecisions() {
        return mPreviousStartingDecisions;
    }

    /**
     * Built on the first call and then cached, so runs added later through the list from
     * getRunStatistics are not reflected here or in the other cached Statistics.
     */
    public Statistics getTotalStatistics() {
        if (mTotalStatistics == null)
            mTotalStatistics = new Statistics(mRunStatistics, Statistics.REDUCTION_METHOD.SUM);
        return mTotalStatistics;
    }

    public Statistics getAverageStatistics() {
        if (mAverageStatistics == null)
            mAverageStatistics = new Statistics(mRunStatistics, Statistics.REDUCTION_METHOD.AVERAGE);
        return mAverageStatistics;
    }

    public Statistics getMaxStatistics() {
        if (mMaxStatistics == null)
            mMaxStatistics = new Statistics(mRunStatistics, Statistics.REDUCTION_METHOD.MAX);
        return mMaxStatistics;
    }

    public int getRunCount() {
        return mRunStatistics.size();
    }

    /**
     * Comes from the maximum-reduced Statistics, which is built and cached if needed.
     */
    public Statistics getFastestRunStatistics() {
        Statistics stats = getMaxStatistics();
        return stats.getFastestRunStatistics();
    }

    public ArrayList<RunStatistics> getRunStatistics(){
        return mRunStatistics;
    }
}
