/*
 * Grants one material for each distinct completed mission whose code starts with "M-E" across the
 * current player's runs, and records in the "migration" preferences under "migrated-to-2-0-5" that
 * this was done. startMigrating runs the award on a background AsyncTask behind a non-cancelable
 * progress dialog, and onPostExecute sets the flag only after that work returns. MigrationManager
 * also calls the static award method directly during its own migration.
 */
package com.dalralix.zombiesrun2.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

import java.util.HashSet;
import java.util.Set;

public class Migration2p0u5Manager {
	
	private static final String TAG = "Migration2p0u5Manager";
	
	Context context;
	
	public Migration2p0u5Manager(Context context) {
		this.context = context;
	}
	
	public boolean isMigrated(){
		SharedPreferences mp = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
		return mp.getBoolean("migrated-to-2-0-5", false);
	}

	public void setMigrated() {
		SharedPreferences mp = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
		SharedPreferences.Editor mpe = mp.edit();
		mpe.putBoolean("migrated-to-2-0-5", true);
		// commit writes synchronously, so the flag is on disk once setMigrated returns.
		mpe.commit();
	}
	
	public void startMigrating(ZombiesRunMainActivity activity) {
		new MigrateTask(activity).execute();
	}
	
	private class MigrateTask extends AsyncTask<Void, Void, Void>{
		
		private static final String TAG = "MigrateTask";
		
		private ZombiesRunMainActivity mActivity;
		
		private ProgressDialog mProgressDialog;
		
		public MigrateTask(ZombiesRunMainActivity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setTitle("One moment...");
			mProgressDialog.setMessage("Calculating bonus materials for Season One missions");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			DatabaseHelper helper = mActivity.getDatabaseHelper();
			
			inTaskAwardBonusMaterials(helper, mActivity);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// Runs on the UI thread after doInBackground, so isMigrated stays false if the task
			// never finishes.
			setMigrated();
		}
		
	}

	public static void inTaskAwardBonusMaterials(DatabaseHelper helper, Context context) {
		
		Player currentPlayer = helper.getCurrentPlayer(context);
		// A set, so a mission finished on several runs counts once: two completed runs of the same
		// code add one material, not two.
		Set<String> missionsSeen = new HashSet<String>();
		
		for(RunRecord rr : currentPlayer.getRunRecords()) {
			// Only the first mission record of each run is checked.
			MissionRecord mr = rr.getFirstMissionRecord();
			if(mr.getCompleted() && mr.getMissionCode().startsWith("M-E")) {
				missionsSeen.add(mr.getMissionCode());
			}
		}
		
		// Adds the count of distinct codes, e.g. 5 materials and three distinct codes gives 8.
		currentPlayer.setMaterials(currentPlayer.getMaterials() + missionsSeen.size()); 
		currentPlayer.markPlayerUpdated(helper);
		// The new total is written to the database only by this DAO update.
		helper.getPlayerDao().update(currentPlayer);
		
	}

}
