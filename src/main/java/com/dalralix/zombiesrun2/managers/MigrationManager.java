/*
 * Converts a first-season database to the second-season schema and then rewrites its data.
 * makeZR2DatabaseFromZR1Database copies zombiesRunData.db into a staging database, alters that
 * copy, then copies the result over zombiesRun2Data.db, so the source file is only read.
 * startMigrating then runs MigrateTask behind a progress dialog. That task gives mission records
 * UUIDs, sets starting supplies, creates default structures, and rewrites scene events and mission
 * codes from bundled JSON manifests. It then awards bonus materials through Migration2p0u5Manager
 * and sets both migration flags in the shared "migration" preferences.
 */
package com.dalralix.zombiesrun2.managers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.events.SceneStartedEvent;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.utils.web.JSONHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MigrationManager {
	
	private static final String TAG = "MigrationManager";
	
	/**
	 * Name of the intermediate database that receives the schema changes before it is copied to
	 * the second-season file.
	 */
	private static final String STAGING_DATABASE_NAME = "staging";
	
	Context context;
	
	public MigrationManager(Context context) {
		this.context = context;
	}
	
	public boolean zombiesRun1DatabaseExists() {
		return context.getDatabasePath("zombiesRunData.db").exists();
	}
	
	public boolean zombiesRun2DatabaseExists() {
		return context.getDatabasePath("zombiesRun2Data.db").exists();
	}

	public void makeZR2DatabaseFromZR1Database() {
		// The order matters: a fresh copy of the source first, so the ALTER statements meet tables
		// that lack the new columns.
		copyDatabase("zombiesRunData.db", STAGING_DATABASE_NAME);
		upgradeDatabase(STAGING_DATABASE_NAME);
		copyDatabase(STAGING_DATABASE_NAME, "zombiesRun2Data.db");
	}
	
	/**
	 * Expects a first-season schema: SQLite rejects ADD COLUMN for a column that already exists,
	 * and CREATE TABLE fails if structurerecord exists.
	 */
	private void upgradeDatabase(String dbName) {
		SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		db.execSQL("ALTER TABLE missionrecord ADD COLUMN uuid TEXT");
		db.execSQL("ALTER TABLE missionrecord ADD COLUMN previous TEXT");
		db.execSQL("ALTER TABLE missionevent ADD COLUMN string2 TEXT");
		// Existing player rows take the DEFAULT values: base size 5 by 5, 5 materials and 10
		// supplies.
		db.execSQL("ALTER TABLE player ADD COLUMN basesize_b INTEGER DEFAULT 5");
		db.execSQL("ALTER TABLE player ADD COLUMN basesize_d INTEGER DEFAULT 5");
		db.execSQL("ALTER TABLE player ADD COLUMN materials INTEGER DEFAULT 5");
		db.execSQL("ALTER TABLE player ADD COLUMN supplies INTEGER DEFAULT 10");
		db.execSQL("ALTER TABLE player ADD COLUMN nickname TEXT");
		db.execSQL("ALTER TABLE runrecord ADD COLUMN uri TEXT");
		db.execSQL("CREATE TABLE `structurerecord` (`added` TEXT , `addon` TEXT , `code` TEXT , `player_id` INTEGER NOT NULL , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `level` INTEGER , `location_b` INTEGER , `location_d` INTEGER , `damage` REAL );");
		db.close();
	}

	/**
	 * Copies one database file over another.
	 * 
	 * @param inName Source DB name
	 * @param outName Target DB name
	 */
    private void copyDatabase(String inName, String outName) {
    	try {
	        // Make sure the ZR2 database file exists
    		SQLiteDatabase db = context.openOrCreateDatabase("zombiesRun2Data.db", Context.MODE_PRIVATE, null);
    		db.close();    		
            String inFileName = context.getDatabasePath(inName).getPath();
    		String outFileName = context.getDatabasePath(outName).getPath();
    		
            // Open the source db as the input stream
            InputStream myInput = new FileInputStream(inFileName);
            try {
                // Open the target db as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName, false);
                try {
                    // transfer bytes from the input file to the output file
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = myInput.read(buffer))>0){
                        myOutput.write(buffer, 0, length);
                    }

                    myOutput.flush();
                } finally {
                    //Close the streams
                    myOutput.close();
                }
            } finally {
                myInput.close();
            }

        } catch (IOException e) {
        	// The failure is only logged, so the caller gets no signal and
        	// makeZR2DatabaseFromZR1Database goes on to its next step.
        	Log.e(TAG, "Couldn't copy database", e);
        }
    }
    
	public boolean isMigrated(){
		SharedPreferences mp = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
		// A key separate from the "migrated-to-2-0-5" flag kept in the same preferences file.
		return mp.getBoolean("migrated-to-2-0", false);
	}

	public void setMigrated() {
		SharedPreferences mp = context.getSharedPreferences("migration", Context.MODE_PRIVATE);
		SharedPreferences.Editor mpe = mp.edit();
		mpe.putBoolean("migrated-to-2-0", true);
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
			mProgressDialog.setMessage("Upgrading your Zombies, Run! database for Season 2. (This could take a while!)");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			DatabaseHelper helper = mActivity.getDatabaseHelper();
			// Only records with no UUID get one, so existing UUIDs are kept.
			for(MissionRecord mr : helper.getMissionRecordDao().queryForAll()) {
				if(mr.getUuid() == null) {
					mr.setUuid(UUID.randomUUID().toString());
					helper.getMissionRecordDao().update(mr);
				}
			}
			
			Player currentPlayer = helper.getCurrentPlayer(mActivity);
			
			// Will always be at least 10...
			try {
				// Total item quantity in inventory; any exception here leaves supplies unchanged
				// and the migration continues.
				int count = (int) helper.getPlayerDao().queryRawValue("SELECT SUM(quantity) FROM inventory");
				// One extra supply per started ten items: 23 items gives ceil(2.3) = 3, so 13
				// supplies, and 0 items gives 10.
				currentPlayer.setSupplies(10 + ((int) Math.ceil(count / 10.0)));
				Log.i(TAG, "Player starts with " + currentPlayer.getSupplies() + " supplies");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			StructureRecord.createDefaultStructures(helper, currentPlayer);
			
			try {
				JSONObject sceneManifest = new JSONObject(JSONHelper.readLocalJSONAsString(mActivity, R.raw.scene_manifest));
				for(MissionEvent me : helper.getMissionEventDao().queryForAll()) {
					if(me.getEventType() == Event.EventType.SCENESTARTED) {
						Log.d(TAG, "Upgrading " + me);
						// The upgraded SceneStartedEvent exposes the legacy sequence and slice
						// that the manifest lookup uses.
						SceneStartedEvent sse = (SceneStartedEvent) MissionEvent.upgrade(me);
						MissionRecord mr = me.getMissionRecord();
						// Reloads the record's fields from the database so getMissionCode has a
						// value for the slug.
						helper.getMissionRecordDao().refresh(mr);
						// The key has the form code/seq/slice, e.g. code "ABC", seq 3 and slice 2
						// give "ABC/3/2".
						String slug = mr.getMissionCode() + "/" + sse.getLegacySeq() + "/" + sse.getLegacySlice();
						Log.d(TAG, "Slug: " + slug);
						// Events whose slug is absent from the manifest are left unchanged.
						if(sceneManifest.has(slug)) {
							JSONArray scene =sceneManifest.getJSONArray(slug);
							// Entry 0 of the manifest array is the new scene code and entry 1 is
							// its happened text.
							sse.setCode(scene.getString(0));
							sse.setHappenedText(scene.getString(1));
							sse.setMissionRecord(mr);
							helper.getMissionEventDao().update(sse);
						}
					}
				}
				JSONObject missionManifest = new JSONObject(JSONHelper.readLocalJSONAsString(mActivity, R.raw.mission_manifest));
				for(MissionRecord mr : helper.getMissionRecordDao().queryForAll()) {
					// The mission manifest maps an old mission code to its new one, and codes
					// without an entry keep their value.
					if(missionManifest.has(mr.getMissionCode())) {
						mr.setMissionCode(missionManifest.getString(mr.getMissionCode()));
						helper.getMissionRecordDao().update(mr);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Migration2p0u5Manager.inTaskAwardBonusMaterials(helper, mActivity);
			
			// Sets the 2.0.5 flag here, so Migration2p0u5Manager's isMigrated reports true after
			// this full migration.
			new Migration2p0u5Manager(mActivity).setMigrated();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			// The 2.0 flag is set on the UI thread only after all of doInBackground has returned.
			setMigrated();
		}
		
	}
	
}
