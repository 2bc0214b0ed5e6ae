package com.dalralix.zombiesrun2.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;

/**
 * {@link android.os.AsyncTask} object which loads all generic player information off the
 * database on launch and sets in in the Application's generic activityReport.
 * See {@link com.dalralix.zombiesrun2.data.statistics.ActivityReport} for more information
 * about this class.
 */
public class LoadPlayerRunInfo extends AsyncTask<Void, Void, ActivityReport> {
    /**
     * Must be a ZombiesRunMainActivity, because both callbacks cast it.
     */
    private Context mContext;


    public LoadPlayerRunInfo(Context context) {
        mContext = context;
    }

    @Override
    protected ActivityReport doInBackground(Void... params) {

        // Runs on a worker thread, so reading the player and building the report stay off the UI
        // thread.
        DatabaseHelper databaseHelper = ((ZombiesRunMainActivity)mContext).getDatabaseHelper();
        Player player = databaseHelper.getCurrentPlayer(mContext);

        ActivityReport activityReport = new ActivityReport(
                mContext,
                player,
                databaseHelper
                );

        return activityReport;
    }

    @Override
    protected void onPostExecute(ActivityReport activityReport) {
        ((ZombiesRunMainActivity)mContext).setActivityReport(activityReport);
        Log.i("LoadPlayerRunInfo", "onPostExecute()");

        // An AsyncTask runs only once, so the activity reference is dropped to let it be
        // collected.
        mContext = null;
    }
}
