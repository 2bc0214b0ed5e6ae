/*
 * Opens the app's SQLite file through OrmLite and manages its schema, its DAOs and a few
 * maintenance tasks. onCreate builds one table for each class in DatabaseCatalogue. onUpgrade
 * patches older files in steps, each step gated on oldVersion. DAOs are created lazily on first
 * request and cached in fields, and both onUpgrade and the player code use these getters.
 * getCurrentPlayer returns the stored player or seeds a new one with default structures and a
 * codex entry. exportDatabase copies the raw file to external storage.
 */
package com.dalralix.zombiesrun1.orm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalralix.zombiesrun1.orm.models.CodexUnlock;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun1.orm.models.MissionEvent;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun1.orm.models.RunEvent;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.GridSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also usually provides
 * the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    // names of the database files
    public static final String ZR1_DATABASE_NAME = "zombiesRunData.db";
    /**
     * Name of the file this helper opens; getDatabasePath resolves it to a full path for export.
     */
    public static final String ZR2_DATABASE_NAME = "zombiesRun2Data.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 36;

    private static final String TAG = "DatabaseHelper";

    /**
     * Defaults for new anonymous players are a 5 by 5 base grid, 5 materials and 10 supplies;
     * initialize reuses the same grid size.
     */
    private static final int DEFAULT_PLAYER_BASE_SIZE_B = 5;
    private static final int DEFAULT_PLAYER_BASE_SIZE_D = 5;
    private static final int DEFAULT_PLAYER_MATERIALS = 5;
    private static final int DEFAULT_PLAYER_SUPPLIES = 10;
    /**
     * The export file name is this prefix, an underscore, the timestamp tag, then the suffix.
     */
    private static final String ZR2_EXPORT_DB_PREFIX = "_zombiesRun2Data";
    private static final String ZR2_EXPORT_DB_SUFFIX = ".sqlite";

    /**
     * This is a compile-time true, so the onCreate and onUpgrade warnings are always logged.
     */
    private static final boolean debugLog = true;

    /**
     * Cached DAOs stay null until the matching getter first runs; each getter then fills its field
     * once and returns that same instance afterwards.
     */
    private RuntimeExceptionDao<CodexUnlock, Integer> codexUnlockDao = null;
    private RuntimeExceptionDao<GPSPosition, Integer> gpsPositionDao = null;
    private RuntimeExceptionDao<MissionEvent, Integer> missionEventDao = null;
    private RuntimeExceptionDao<MissionRecord, Integer> missionRecordDao = null;
    private RuntimeExceptionDao<Player, Integer> playerDao = null;
    private RuntimeExceptionDao<RunEvent, Integer> runEventDao = null;
    private RuntimeExceptionDao<RunRecord, Integer> runRecordDao = null;
    private RuntimeExceptionDao<StructureRecord, Integer> structureRecordDao = null;
    private RuntimeExceptionDao<IntervalTrainingWorkout, Integer> intervalTrainingWorkoutDao = null;
    private RuntimeExceptionDao<IntervalTrainingActivity, Integer> intervalTrainingActivityDao = null;

    /**
     * SQLiteOpenHelper compares this version with the one stored in the file on first open and
     * then calls onCreate or onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, ZR2_DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        if(debugLog) Log.w(TAG, "onCreate");
        for (Class<?> clazz :
                DatabaseCatalogue.modelClasses) {
            // A failure on one class is logged and the loop continues, so the remaining classes
            // still get their tables.
            try {
                TableUtils.createTable(connectionSource, clazz);
            } catch (SQLException e) {
                Log.i(TAG, "Exception while creating table", e);
            }
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if(debugLog) Log.w(TAG, "onUpgrade");

        // Steps are cumulative: a file at version 34 runs both blocks in order, one at 35 runs
        // only the second block, and one at 36 runs neither.
        if (oldVersion < 35) {
            // RuntimeExceptionDao wraps the SQL error, so an ALTER that fails, for example because
            // the column already exists, lands in the catch and the upgrade continues; if drop_lat
            // fails, drop_long is skipped too.
            try {
                getRunRecordDao().executeRaw("ALTER TABLE `runrecord` ADD COLUMN drop_lat TEXT;");
                getRunRecordDao().executeRaw("ALTER TABLE `runrecord` ADD COLUMN drop_long TEXT;");
            } catch (RuntimeException e) {
                Log.d(TAG, "Upgrading to 35: Tables were already created");
            }
        }

        if (oldVersion < 36) {
            try {
                Log.d(TAG, "create 'startingdecisionrecord' table!!");
                String textOptions = " TEXT ";
                // Builds the CREATE statement by hand: decision and missioncode are TEXT,
                // player_id is required, and id is an autoincrement primary key.
                String newTableCommand =
                        "CREATE TABLE `startingdecisionrecord` (" +
                                "`decision`" + textOptions + ", " +
                                "`player_id` " +
                                "INTEGER NOT NULL , " +
                                "`missioncode`" + textOptions + ", " +
                                "`id` INTEGER PRIMARY KEY AUTOINCREMENT );";
                // db.execSQL throws Android's SQLException, which is a RuntimeException, so a
                // failure here is caught below and also skips the missionrecord ALTER that
                // follows.
                db.execSQL(newTableCommand);


                Log.d(TAG, "Add 'decision' field to 'missionrecord' table!!");
                getMissionRecordDao().executeRaw("ALTER TABLE `missionrecord` ADD COLUMN decision TEXT;");

            } catch (RuntimeException e) {
                Log.d(TAG, "Upgrading to 36: Tables were already created");
            }
        }
    }

    private void upgradeForInterval(SQLiteDatabase db) {
        try {
            Log.d(TAG, "create 'intervaltrainingworkout' table!!");
            String textOptions = " TEXT ";

            String newTableCommand =
                    "CREATE TABLE `intervaltrainingworkout` (" +
                            "`player_id` " +
                            "INTEGER NOT NULL , " +
                            "`name`" + textOptions + ", " +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT );";
            db.execSQL(newTableCommand);

            Log.d(TAG, "create 'intervaltrainingactivity' table!!");
            newTableCommand =
                    "CREATE TABLE `intervaltrainingactivity` (" +
                            "`workout_id` INTEGER , " +
                            "`type`" + textOptions + ", " +
                            "`duration` " +
                            "INTEGER NOT NULL , " +
                            "`position` INTEGER NOT NULL , " +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT );";
            db.execSQL(newTableCommand);
        } catch (RuntimeException e) {
            Log.d(TAG, "Upgrading to 36: Tables were already created");
        }
    }

    /**
     * Full path of the live database file in the app's database directory; exportDatabase reads
     * from it.
     */
    private static String getDatabasePath(Context context) {
        return context.getDatabasePath(ZR2_DATABASE_NAME).getPath();
    }

    /**
     * Copies the live database file into the Download folder on external storage. It returns true
     * only after every byte is written and both streams are closed, and false if storage is not
     * writable or the copy throws.
     */
    public static boolean exportDatabase(Context context) {
        Log.i(TAG, "*** DBG : exportDatabase()");

        boolean retVal = false;

        String tag = "";
        // The tag comes from the current local time. Parts are not zero-padded, so minute 5 gives
        // "5", and Calendar.MONTH is 0-based, which is why 1 is added.
        Calendar c = Calendar.getInstance();
        String sec = Integer.toString(c.get(Calendar.SECOND));
        String min= Integer.toString(c.get(Calendar.MINUTE));
        String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));

        String day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        String month = Integer.toString(c.get(Calendar.MONTH)+1);
        String year = Integer.toString(c.get(Calendar.YEAR));

        tag = year+"-"+month+"-"+day+"-"+hour+"-"+min+"-"+sec;

        // Without writable external storage, nothing is attempted and false is returned.
        if (checkExternalMedia()) {

            File rootExternalFileSystem = Environment.getExternalStorageDirectory();
            Log.i(TAG, "\nExternal file system root: " + rootExternalFileSystem);

            String destinationPath = rootExternalFileSystem.getAbsolutePath()+"/Download";

            File destinationDir = new File(destinationPath);
            // The result is ignored: mkdirs also returns false when the folder already exists, and
            // a real failure shows up as FileNotFoundException when the output stream is opened.
            destinationDir.mkdirs();

            String zr2exportdf = ZR2_EXPORT_DB_PREFIX+"_"+tag+ZR2_EXPORT_DB_SUFFIX;
            // Exports taken a second apart get distinct names; two taken in the same second share
            // a name, and the later one overwrites the earlier.
            File f = new File(destinationDir, zr2exportdf);

            FileOutputStream myOutput = null;
            InputStream myInput = null;
            try
            {
                myOutput = new FileOutputStream(f);
                String inputFileName = getDatabasePath(context);

                myInput = new FileInputStream(inputFileName);

                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read reports end of file with -1.
                while ((length = myInput.read(buffer))>0)
                {
                    myOutput.write(buffer, 0, length);
                }
                // Final cleanup
                myOutput.flush();
                myOutput.close();
                myInput.close();

                // This is reached only after the copy and both explicit closes succeed.
                retVal = true;

            } catch (FileNotFoundException e)
            {
                e.printStackTrace();
                Log.e(TAG, "******* File not found. Did you" +
                        " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
            } catch (IOException e)
            {
                Log.e(TAG, "Couldn't copy database", e);
            } finally
            {
                // These closes cover the paths that threw before the explicit ones; closing an
                // already closed file stream has no effect.
                try { if (myOutput != null) myOutput.close(); } catch (IOException e) { }
                try { if (myInput != null) myInput.close(); } catch (IOException e) { }
            }

            Log.i(TAG, "\n\nFile written to "+f);
        }

        return retVal;
    }

    /* Checks if external storage is available for read and write */
    private static boolean checkExternalMedia(){
        // Returns true only for MEDIA_MOUNTED; a read-only mount or any other state gives false.
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Can't read or write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        Log.i(TAG, "\n\nExternal Media: readable=" +mExternalStorageAvailable+" writable="+mExternalStorageWriteable);

        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    /**
     * Returns the stored player picked by the CURRENT_PLAYER preference, or creates and returns a
     * new anonymous player when the player table is empty.
     */
    public Player getCurrentPlayer(Context context) {
        Player currentPlayer;
        int playerId;

        if (getPlayerDao().countOf() > 0) {
            Log.i(TAG, "Fetching existing player");
            SharedPreferences prefs = context.getSharedPreferences("ZR2_PREFS", 0);
            // The id defaults to 1 when the preference was never written; queryForId returns null
            // if no row has that id, and that null is passed back to the caller.
            playerId = prefs.getInt("CURRENT_PLAYER", 1);
            currentPlayer = getPlayerDao().queryForId(playerId);
        } else {
            // No existing player. Create a new anonymous player
            Log.i(TAG, "Creating a new player");
            // createAnonymousPlayer inserts the player row before the structures and codex unlock
            // that refer to it are created.
            Player newPlayer = createAnonymousPlayer();
            StructureRecord.createDefaultStructures(this, newPlayer);
            // The new player starts with the SYAO codex entry, stamped with the current time.
            CodexUnlock codexUnlock = new CodexUnlock("SYAO", new Date());
            codexUnlock.setPlayer(newPlayer);
            getCodexUnlockDao().create(codexUnlock);
            // Reads the player back by matching newPlayer and takes the first hit; an empty result
            // would throw IndexOutOfBoundsException.
            currentPlayer = getPlayerDao().queryForMatching(newPlayer).get(0);
        }

        return currentPlayer;
    }

    /**
     * Builds a player with both constructor arguments null, the default base size and resources,
     * inserts it, and returns the same object.
     */
    private Player createAnonymousPlayer() {
        Log.w(TAG, "Creating new anonymous player!");
        Player newPlayer = new Player(null, null);
        // Sync and update times start at a fixed instant far in the past, so any real timestamp
        // compares as later.
        newPlayer.setLastSynchronised(new GregorianCalendar(100, 1, 1).getTime());
        newPlayer.setLastUpdated(new GregorianCalendar(100, 1, 1).getTime());
        newPlayer.setBaseSize(new GridSize(DEFAULT_PLAYER_BASE_SIZE_B, DEFAULT_PLAYER_BASE_SIZE_D));
        newPlayer.setMaterials(DEFAULT_PLAYER_MATERIALS);
        newPlayer.setSupplies(DEFAULT_PLAYER_SUPPLIES);
        getPlayerDao().create(newPlayer);
        return newPlayer;
    }

    /**
     * Builds the DAO lazily; the RuntimeException variant turns OrmLite's checked SQLException
     * into unchecked exceptions, so callers need no try block.
     */
    public RuntimeExceptionDao<CodexUnlock, Integer> getCodexUnlockDao() {
        if (codexUnlockDao == null) {
            codexUnlockDao = getRuntimeExceptionDao(CodexUnlock.class);
        }
        return codexUnlockDao;
    }

    public RuntimeExceptionDao<GPSPosition, Integer> getGpsPositionDao() {
        if (gpsPositionDao == null) {
            gpsPositionDao = getRuntimeExceptionDao(GPSPosition.class);
        }
        return gpsPositionDao;
    }

    public RuntimeExceptionDao<MissionEvent, Integer> getMissionEventDao() {
        if (missionEventDao == null) {
            missionEventDao = getRuntimeExceptionDao(MissionEvent.class);
        }
        return missionEventDao;
    }

    /**
     * The same cached instance is used in onUpgrade to add the decision column.
     */
    public RuntimeExceptionDao<MissionRecord, Integer> getMissionRecordDao() {
        if (missionRecordDao == null) {
            missionRecordDao = getRuntimeExceptionDao(MissionRecord.class);
        }
        return missionRecordDao;
    }

    /**
     * getCurrentPlayer, createAnonymousPlayer and initialize all share this one cached instance.
     */
    public RuntimeExceptionDao<Player, Integer> getPlayerDao() {
        if (playerDao == null) {
            playerDao = getRuntimeExceptionDao(Player.class);
        }
        return playerDao;
    }

    public RuntimeExceptionDao<RunEvent, Integer> getRunEventDao() {
        if (runEventDao == null) {
            runEventDao = getRuntimeExceptionDao(RunEvent.class);
        }
        return runEventDao;
    }

    /**
     * The same cached instance runs the raw ALTER statements on runrecord inside onUpgrade.
     */
    public RuntimeExceptionDao<RunRecord, Integer> getRunRecordDao() {
        if (runRecordDao == null) {
            runRecordDao = getRuntimeExceptionDao(RunRecord.class);
        }
        return runRecordDao;
    }

    public RuntimeExceptionDao<StructureRecord, Integer> getStructureRecordDao() {
        if (structureRecordDao == null) {
            structureRecordDao = getRuntimeExceptionDao(StructureRecord.class);
        }
        return structureRecordDao;
    }
    /**
     * Uses the same lazy caching as the getters above.
     */
    public RuntimeExceptionDao<IntervalTrainingWorkout, Integer> getIntervalTrainingWorkoutDao() {
        if (intervalTrainingWorkoutDao == null) {
            intervalTrainingWorkoutDao = getRuntimeExceptionDao(IntervalTrainingWorkout.class);
        }
        return intervalTrainingWorkoutDao;
    }
    public RuntimeExceptionDao<IntervalTrainingActivity, Integer> getIntervalTrainingActivityDao() {
        if (intervalTrainingActivityDao == null) {
            intervalTrainingActivityDao = getRuntimeExceptionDao(IntervalTrainingActivity.class);
        }
        return intervalTrainingActivityDao;
    }

    /**
     * Creates the default structures and base size for the current player.
     */
    @Deprecated public void initialize(Context context) {
        // If the player table is empty, getCurrentPlayer has already run createDefaultStructures
        // for the new player, so the next call runs it a second time for that player.
        Player currentPlayer = getCurrentPlayer(context);
        StructureRecord.createDefaultStructures(this, currentPlayer);
        // Resets the base grid to 5 by 5 and saves it with update, which locates the row by the
        // player's id.
        currentPlayer.setBaseSize(new GridSize(DEFAULT_PLAYER_BASE_SIZE_B, DEFAULT_PLAYER_BASE_SIZE_D));
        getPlayerDao().update(currentPlayer);
    }

    @Deprecated public void clearStructures() {
        try {
            // Empties the whole structure table for every player, not just the current one; a
            // failure is only printed.
            TableUtils.clearTable(connectionSource, StructureRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
