/*
 * Manages the game's SQLite database through ORMLite: it builds and upgrades the tables, seeds the
 * database from a bundled asset, exports a timestamped copy to external storage and hands out one
 * DAO per model. The static copy helpers work on the file at the app's database path and copy only
 * when no file exists there yet. getCurrentPlayer uses the DAO getters to load the player whose id
 * is stored in the ZR2_PREFS preferences, or to create and seed a new anonymous player when the
 * player table is empty. Each DAO is fetched from ORMLite on first request and then reused by the
 * same helper instance.
 */
package com.dalralix.zombiesrun.orm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalralix.zombiesrun.orm.models.CodexUnlock;
import com.dalralix.zombiesrun.orm.models.GPSPosition;
import com.dalralix.zombiesrun.orm.models.MissionEvent;
import com.dalralix.zombiesrun.orm.models.MissionRecord;
import com.dalralix.zombiesrun.orm.models.Player;
import com.dalralix.zombiesrun.orm.models.RunEvent;
import com.dalralix.zombiesrun.orm.models.RunRecord;
import com.dalralix.zombiesrun.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.GridSize;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    private static final boolean debugLog = true;

    /**
     * The open helper compares this with the version stored in an existing database and calls
     * onUpgrade when the stored one is lower.
     */
    private static final int DATABASE_VERSION = 35;

    public static final String ZR1_DATABASE_NAME = "zombiesRunData.db";
    public static final String ZR2_DATABASE_NAME = "zombiesRun2Data.db";
    /**
     * Export files are named prefix, underscore, timestamp, suffix, where the timestamp is
     * year-month-day-hour-minute-second without zero padding.
     */
    private static final String ZR2_EXPORT_DB_PREFIX = "_zombiesRun2Data";
    private static final String ZR2_EXPORT_DB_SUFFIX = ".sqlite";


    /**
     * Each DAO field stays null until its getter first asks ORMLite for it; the getter then keeps
     * returning that instance.
     */
    private RuntimeExceptionDao<CodexUnlock, Integer> codexUnlockDao = null;
    private RuntimeExceptionDao<GPSPosition, Integer> gpsPositionDao = null;
    private RuntimeExceptionDao<MissionEvent, Integer> missionEventDao = null;
    private RuntimeExceptionDao<MissionRecord, Integer> missionRecordDao = null;
    private RuntimeExceptionDao<Player, Integer> playerDao = null;
    private RuntimeExceptionDao<RunEvent, Integer> runEventDao = null;
    private RuntimeExceptionDao<RunRecord, Integer> runRecordDao = null;
    private RuntimeExceptionDao<StructureRecord, Integer> structureRecordDao = null;

    /**
     * Starting grid size and stock for each new anonymous player; initialize resets the base size
     * to the same 5 by 5 grid.
     */
    private static final int DEFAULT_PLAYER_BASE_SIZE_B = 5;
    private static final int DEFAULT_PLAYER_BASE_SIZE_D = 5;
    private static final int DEFAULT_PLAYER_MATERIALS = 5;
    private static final int DEFAULT_PLAYER_SUPPLIES = 10;

    public DatabaseHelper(Context context) {
        // With a null cursor factory SQLite uses its default cursors; the version passed here
        // decides whether onCreate or onUpgrade runs.
        super(context, ZR2_DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.i(TAG, "onCreate");

        // A failure for one class is only logged, so the loop carries on and the database can end
        // up without that table.
        for (Class<?> modelClass : DatabaseCatalogue.modelClasses) {
            try {
                TableUtils.createTable(connectionSource, modelClass);
            }
            catch (SQLException e) {
                Log.i(TAG, "Exception while creating table", e);
            }
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade");
        // SQLite rejects ADD COLUMN for a column that already exists; the DAO wraps that
        // SQLException in a RuntimeException, which this catch absorbs. This runs for any version
        // step, whatever oldVersion and newVersion are.
        try {
            getRunRecordDao().executeRaw("ALTER TABLE `runrecord` ADD COLUMN drop_lat TEXT;");
            getRunRecordDao().executeRaw("ALTER TABLE `runrecord` ADD COLUMN drop_long TEXT;");
        }
        catch(RuntimeException e) {
            Log.d(TAG, "Tables were already created");
        }
    }



    /**
     * Seeds from the prebuilt databases asset only when no file exists at the app's database path,
     * so an existing database is never overwritten.
     */
    public static void copyDatabaseIfNotCreated(Context context) {
        Log.i(TAG, "copyDatabaseIfNotCreated()");
        if (checkDatabaseExists(context)) {
            Log.d(TAG, "Database already exists. Copying not required...");
        } else {
            Log.w(TAG, "Database doesn't exist - copying it.");
            copyDatabase(context);
        }
    }

    private static String getDatabasePath(Context context) {
        return context.getDatabasePath(ZR2_DATABASE_NAME).getPath();
    }

    private static boolean checkDatabaseExists(Context context) {
        File databaseFile = context.getDatabasePath(ZR2_DATABASE_NAME);
        return databaseFile.exists();
    }

    /**
     * Any IOException is logged and the partly written database file is deleted. The caller gets
     * no result.
     */
    private static void copyDatabase(Context context) {

        Log.i(TAG, "copyDatabase()");
        InputStream databaseInputStream = null;
        OutputStream databaseOoutputStream = null;

        try {
            // Opening the database once makes sure the databases directory exists
            SQLiteDatabase db = context.openOrCreateDatabase(ZR2_DATABASE_NAME, Context.MODE_PRIVATE, null);
            // The empty database is closed at once; the stream below opens the same file with
            // append set to false, so the asset contents replace it entirely.
            db.close();

            String databaseFilePath = getDatabasePath(context);
            databaseInputStream = context.getAssets().open("databases/" + ZR2_DATABASE_NAME);

            databaseOoutputStream = new FileOutputStream(databaseFilePath, false);

            byte[] buff = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((length = databaseInputStream.read(buff)) > 0) {
                databaseOoutputStream.write(buff, 0, length);
            }
            databaseOoutputStream.flush();
            databaseOoutputStream.close();
            databaseInputStream.close();

        } catch (IOException e) {
            Log.e(TAG, "Couldn't copy database", e);
            // The output stream is closed before the delete so the file is not held open, and
            // because the file is then gone, the next copyDatabaseIfNotCreated call tries the copy
            // again.
            closeQuietly(databaseOoutputStream);
            context.deleteDatabase(ZR2_DATABASE_NAME);
        } finally {
            // closeQuietly also closes any stream an exception left open; on success these streams
            // were already closed above.
            closeQuietly(databaseInputStream);
            closeQuietly(databaseOoutputStream);
        }
    }

    /**
     * Null is skipped, so callers can pass a stream that was never opened; a failing close is
     * logged and swallowed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.w(TAG, "Couldn't close stream", e);
            }
        }
    }


    /**
     * Copies the live database file into Download on external storage and returns true only when
     * the whole copy finished; it writes nothing and returns false when storage is not mounted
     * writable.
     */
    public static boolean exportDatabase(Context context) {
        Log.i(TAG, "*** DBG : exportDatabase()");

        boolean exported = false;

        Calendar calendar = Calendar.getInstance();
        int seconds = calendar.get(Calendar.SECOND);
        int minutes = calendar.get(Calendar.MINUTE);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so a MONTH of 0 becomes 1 in the file name.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // Parts are joined without padding, so 5 seconds gives "5", not "05"; two exports in the
        // same second get the same name, and the second one truncates and overwrites the first.
        String time = Integer.toString(year) + "-" +
                Integer.toString(month) + "-" +
                Integer.toString(day) + "-" +
                Integer.toString(hours) + "-" +
                Integer.toString(minutes) + "-" +
                Integer.toString(seconds);

        if(checkExternalMedia()) {
            File root = Environment.getExternalStorageDirectory();

            Log.i(TAG, "\nExternal file system root: " + root);
            File dir = new File(root.getAbsolutePath() + "/Download");
            // The mkdirs result is ignored; if the folder cannot be made, opening the file throws
            // FileNotFoundException and the method returns false.
            dir.mkdirs();
            File file = new File(dir, ZR2_EXPORT_DB_PREFIX + "_" + time + ZR2_EXPORT_DB_SUFFIX);

            FileOutputStream f = null;
            InputStream databaseInputStream = null;
            try {
                f = new FileOutputStream(file);

                String databaseFilePath = getDatabasePath(context);
                databaseInputStream = new FileInputStream(databaseFilePath);

                byte[] buff = new byte[1024];
                int length;
                while ((length = databaseInputStream.read(buff)) > 0) {
                    f.write(buff, 0, length);
                }
                f.flush();
                f.close();
                databaseInputStream.close();
                exported = true;
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "******* File not found. Did you" +
                        " add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
            }
            catch(IOException ioe) {
                Log.e(TAG, "Couldn't copy database", ioe);
            }
            finally {
                closeQuietly(databaseInputStream);
                closeQuietly(f);
            }

            Log.i(TAG, "\n\nFile written to " + file);
        }

        return exported;
    }

    /* Checks if external storage is available for read and write */
    private static boolean checkExternalMedia(){
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        // Only MEDIA_MOUNTED sets both flags true, so only that state returns true; read-only
        // media and every other state return false.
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
        Log.i(TAG, "\n\nExternal Media: readable="
                +mExternalStorageAvailable
                +" writable="+mExternalStorageWriteable);
        return mExternalStorageAvailable && mExternalStorageWriteable;
    }





    /**
     * If a player doesn't yet exist, create an anonymous one with default structures and save it
     * to the database, then return it. If players exist, return the one whose id is stored in the
     * shared preferences.
     *
     * @return the current player
     */
    public Player getCurrentPlayer(Context context) {
        Player playerToReturn;

        // With any player row present the id comes from preferences, falling back to 1 when none
        // was saved; queryForId gives null when no player has that id.
        if (getPlayerDao().countOf() > 0) {
            Log.i(TAG, "Fetching existing player");
            SharedPreferences prefs = context.getSharedPreferences("ZR2_PREFS", Context.MODE_PRIVATE);
            int currentPlayerId = prefs.getInt("CURRENT_PLAYER", 1);
            playerToReturn = getPlayerDao().queryForId(currentPlayerId);
        } else {
            Log.i(TAG, "Creating a new player");
            // The player is inserted first so it already exists in the database when the
            // structures and the codex unlock are linked to it.
            Player anonymousPlayer = createAnonymousPlayer();
            StructureRecord.createDefaultStructures(this, anonymousPlayer);
            // The first codex entry is unlocked at creation, stamped with the current date.
            CodexUnlock welcomeToEarthLobby = new CodexUnlock("SYAO", new Date());
            welcomeToEarthLobby.setPlayer(anonymousPlayer);
            getCodexUnlockDao().create(welcomeToEarthLobby);

            // The stored row is read back by matching the field values of anonymousPlayer, and the
            // first match is returned.
            playerToReturn = getPlayerDao().queryForMatching(anonymousPlayer).get(0);
        }

        return playerToReturn;
    }

    private Player createAnonymousPlayer() {
        Player anonPlayer = new Player(null, null);
        // Month index 1 is February, so both timestamps are 1 February of year 100 and any real
        // sync or update time is later than them.
        anonPlayer.setLastSynchronised(new GregorianCalendar(100, 1, 1).getTime());
        anonPlayer.setLastUpdated(new GregorianCalendar(100, 1, 1).getTime());
        anonPlayer.setBaseSize(new GridSize(DEFAULT_PLAYER_BASE_SIZE_B, DEFAULT_PLAYER_BASE_SIZE_D));
        anonPlayer.setMaterials(DEFAULT_PLAYER_MATERIALS);
        anonPlayer.setSupplies(DEFAULT_PLAYER_SUPPLIES);
        getPlayerDao().create(anonPlayer);
        return anonPlayer;
    }


    /**
     * Fetched from ORMLite once on the first call and reused afterwards; every DAO getter below
     * follows the same pattern.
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

    public RuntimeExceptionDao<MissionRecord, Integer> getMissionRecordDao() {
        if (missionRecordDao == null) {
            missionRecordDao = getRuntimeExceptionDao(MissionRecord.class);
        }
        return missionRecordDao;
    }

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
     * Creates the default structures for the current player and resets its base size.
     */
    @Deprecated
    public void initialize(Context context) {
        StructureRecord.createDefaultStructures(this, getCurrentPlayer(context));
        // The player is loaded again so that the update writes the reset base size over the stored
        // row.
        Player currentPlayer = getCurrentPlayer(context);
        currentPlayer.setBaseSize(new GridSize(DEFAULT_PLAYER_BASE_SIZE_B, DEFAULT_PLAYER_BASE_SIZE_D));
        getPlayerDao().update(currentPlayer);
    }

    /**
     * @deprecated
     * Clears the StructureRecords table
     */
    @Deprecated
    public void clearStructures() {
        try {
            // clearTable deletes every row but keeps the table; an SQLException is only printed
            // and the method returns normally.
            TableUtils.clearTable(connectionSource, StructureRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


}
