/*
 * Builds an ActivityReport for the current player on a background thread and hands it to the main
 * activity when done.
 */
package com.dalralix.zombiesrun2.managers;

import android.os.AsyncTask;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;

public class UpdateCachedRunInfoTask extends AsyncTask<Void, Void, ActivityReport> {

	private static final String TAG = "UpdateCachedRunInfoTask";
	private static final boolean DLOG = false;	
	private ZombiesRunMainActivity mActivity;
	
	public UpdateCachedRunInfoTask(ZombiesRunMainActivity activity, RunRecord run) {
		mActivity = activity;
	}
	
	@Override
	protected ActivityReport doInBackground(Void... params) {
		
		DatabaseHelper databaseHelper = mActivity.getDatabaseHelper();
		Player player = databaseHelper.getCurrentPlayer(mActivity);
		// The report is constructed entirely in the background, so any database reads it makes
		// stay off the UI thread.
		ActivityReport r = new ActivityReport(mActivity, player, databaseHelper);
		
		return r;
		
	}
	
	@Override
	protected void onPostExecute(ActivityReport ar) {
		mActivity.setActivityReport(ar);
		// Drops the activity reference once the report is delivered, so the finished task no
		// longer holds it.
		mActivity = null;
	}
	
}
