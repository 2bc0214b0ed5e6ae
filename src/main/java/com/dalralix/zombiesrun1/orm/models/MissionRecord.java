/*
 * Stores one mission attempt within a run as an ORMLite row, and offers static queries that answer
 * per-player questions about mission history. Each record belongs to a RunRecord through the
 * runrecord_id column, so player-scoped queries join runrecord and filter on player_id, then load
 * full objects by id through the DAO that DatabaseHelper supplies. Records can form a chain:
 * previous holds another record's uuid, and hasSceneWildcard follows it backwards to search
 * started-scene events in missionevent rows. The raw SQL relies on ORMLite's default names derived
 * from the class and field names, so renaming a field or the class changes the table or column the
 * queries must match.
 */
package com.dalralix.zombiesrun1.orm.models;

import android.util.Log;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun1.orm.models.base.IChildModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * With no name given, ORMLite names the table after the class in lower case, which is the
 * missionrecord table the raw SQL below refers to.
 */
@DatabaseTable()
public class MissionRecord extends BaseModel implements IChildModel {
	private static final String TAG = "MissionRecord";
	private static final boolean DLOG = false;

	/**
	 * Primary key assigned by the database on insert; every id-based lookup and the
	 * missionevent.missionrecord_id join depend on it.
	 */
	@DatabaseField(generatedId = true)
	int id;

	@DatabaseField
	String missioncode;

	/**
	 * Random UUID string given at construction; other records point back to this one by storing it
	 * in their previous field.
	 */
	@DatabaseField
	String uuid;

	/**
	 * Queries test this column against 1 and 0, so the Boolean is expected to be stored as an
	 * integer.
	 */
	@DatabaseField
	Boolean completed;

	@DatabaseField
	Date started;

	/**
	 * Uuid of an earlier record this one continues from; getPrevious hides values shorter than 10
	 * characters.
	 */
	@DatabaseField
	String previous;

	@DatabaseField
	String decision;

	/**
	 * Stored as the runrecord_id column, which every player-scoped join in this class uses; an
	 * insert without a run record is rejected because the column is not nullable.
	 */
	@DatabaseField(canBeNull = false, foreign = true)
	RunRecord runrecord;

	/**
	 * Loaded lazily on access, with events ordered by their time column.
	 */
	@ForeignCollectionField(eager = false, orderColumnName = "time")
	private ForeignCollection<MissionEvent> missionevents;

	// To let the ORM work properly.
	MissionRecord() {
	}

	/**
	 * Builds a new unsaved record with a fresh uuid and no predecessor; the run record still has
	 * to be set, for example through setParent, before insertion.
	 */
	public MissionRecord(Boolean completed, String missioncode, Date started) {
		this.setCompleted(completed);
		this.setMissionCode(missioncode);
		this.setStarted(started);
		uuid = UUID.randomUUID().toString();
		previous = null;
	}

	/**
	 * Counts only completed attempts at this mission across all of the player's runs; getCount
	 * turns the single COUNT(*) cell into the result.
	 */
	public static Integer getNumberOfTimesMissionCompleted(Player player, String missionCode, DatabaseHelper helper) {
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw("SELECT COUNT(*) FROM missionrecord "
				+ " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id " 
				+ " WHERE "
				+ "   runrecord.player_id = ? AND "
				+ "   missionrecord.missioncode = ? AND "
				+ "   missionrecord.completed = 1",
				Integer.toString(player.id), missionCode);
		return getCount(rawResults);
	}

	/**
	 * Ordering by started ascending with LIMIT 1 picks the earliest completed attempt; the result
	 * is null-capable, so callers must handle a player who never completed the mission.
	 */
	public static Integer getFirstCompletedMissionRecordId(Player player, String missionCode, DatabaseHelper helper) {
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw("SELECT missionrecord.id FROM missionrecord "
				+ " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id " 
				+ " WHERE "
				+ "   runrecord.player_id = ? AND "
				+ "   missionrecord.missioncode = ? AND "
				+ "   missionrecord.completed = 1 "
				+ " ORDER BY missionrecord.started ASC "
				+ " LIMIT 1",
				Integer.toString(player.id), missionCode);
		return getOneInteger(rawResults);
	}

	/**
	 * Collects the player's run ids first, then loads each RunRecord with a separate queryForId
	 * call, so the cost grows with the number of runs; an SQL error returns the empty list.
	 */
	public static ArrayList<RunRecord> getAllRunRecords(Player player, DatabaseHelper helper) {
		ArrayList<RunRecord> allRunRecords = new ArrayList<RunRecord>();

		GenericRawResults<String[]> rawResults = helper.getRunRecordDao().queryRaw(
				"SELECT runrecord.id FROM runrecord " + " WHERE runrecord.player_id = ?",
				String.valueOf(player.id));

		List<String[]> results = null;
		try {
			results = rawResults.getResults();
		} catch (SQLException e) {
			Log.e(TAG, "SQL error on incomplete mission record query");
			return allRunRecords;
		}

		ArrayList<String> runIds = new ArrayList<String>();
		// Empty rows and null ids are skipped, and ids whose record no longer loads are left out
		// of the result.
		if (results.size() != 0) {
			for (String[] resultArray : results) {
				if (resultArray.length != 0) {
					runIds.add(resultArray[0]);
				}
			}

			for (String runId : runIds) {
				if (runId != null) {
					RunRecord runRecordToAdd = helper.getRunRecordDao().queryForId(Integer.valueOf(runId));
					if (runRecordToAdd != null) {
						allRunRecords.add(runRecordToAdd);
					}
				}
			}
		}

		return allRunRecords;
	}

	/**
	 * Same two-step pattern as getAllRunRecords: select matching ids with raw SQL, then load each
	 * full record by id. On SQL failure the empty list is returned instead of an exception.
	 */
	public static ArrayList<MissionRecord> getCompletedMissionRecords(Player player, String missionCode,
			DatabaseHelper helper) {
		ArrayList<MissionRecord> completedMissionRecords = new ArrayList<MissionRecord>();

		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.id FROM missionrecord " 
						+ " JOIN runrecord ON runrecord.id = missionrecord.runrecord_id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.missioncode = ? AND "
						+ "   missionrecord.completed = 1", 
						String.valueOf(player.id),
						missionCode);

		List<String[]> results = null;
		try {
			results = rawResults.getResults();
		} catch (SQLException e) {
			Log.e(TAG, "SQL error on incomplete mission record query");
			return completedMissionRecords;
		}

		ArrayList<String> missionRecordIds = new ArrayList<String>();
		if (results.size() != 0) {
			for (String[] resultArray : results) {
				if (resultArray.length != 0) {
					missionRecordIds.add(resultArray[0]);
				}
			}

			for (String missionRecordId : missionRecordIds) {
				MissionRecord missionRecordToAdd = helper.getMissionRecordDao().queryForId(
						Integer.valueOf(missionRecordId));
				if (missionRecordToAdd != null) {
					completedMissionRecords.add(missionRecordToAdd);
				}
			}
		}

		return completedMissionRecords;
	}

	/**
	 * Looks across all missions, not one code, and picks the completed attempt with the latest
	 * started date.
	 */
	public static MissionRecord getLastCompletedMissionRecord(Player player, DatabaseHelper helper) {
		MissionRecord result = null;
		GenericRawResults<String[]> rawResults = helper
				.getMissionRecordDao()
				.queryRaw(
						"SELECT missionrecord.id FROM missionrecord " + " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id "
								+ " WHERE "
								+ "   runrecord.player_id = ? AND "
								+ "   missionrecord.completed = 1 "
								+ " ORDER BY missionrecord.started DESC " 
								+ " LIMIT 1",
								Integer.toString(player.id));

		String[] firstResult = null;
		// A failed query is only printed and then handled like an empty result, so the method
		// returns null in both cases.
		try {
			firstResult = rawResults.getFirstResult();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (firstResult != null && firstResult.length != 0) {
			Log.i(TAG, "result: " + firstResult[0]);
			result = helper.getMissionRecordDao().queryForId(Integer.valueOf(firstResult[0]));
		} else {
			Log.e(TAG, "getLastCompletedMissionRecord() No results found");
		}

		return result;
	}

	/**
	 * Returns the latest attempt at the mission whether or not it was completed, or null when the
	 * player never started it.
	 */
	public static MissionRecord getMostRecentMissionRecord(Player player, String missionCode, DatabaseHelper helper) {
		Integer mostRecentMissionRecordId = getMostRecentMissionRecordId(player, missionCode, helper);
		if (mostRecentMissionRecordId == null)
			return null;
		else
			return findMissionRecord(mostRecentMissionRecordId, helper);
	}

	/**
	 * Plain primary-key lookup despite the parameter name; any record id works.
	 */
	public static MissionRecord findMissionRecord(Integer mostRecentMissionRecordId, DatabaseHelper helper) {
		MissionRecord result = helper.getMissionRecordDao().queryForId(mostRecentMissionRecordId);
		return result;
	}

	/**
	 * Resolves a uuid only among records on the player's own runs, unlike the two-argument
	 * overload below.
	 */
	public static MissionRecord findMissionRecord(String previousUuid, Player player, DatabaseHelper helper) {
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.id FROM missionrecord " 
						+ " JOIN runrecord ON runrecord.id = missionrecord.runrecord_id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.uuid = ?",
						String.valueOf(player.id), String.valueOf(previousUuid));

		Integer mostRecentMissionRecordId = getOneInteger(rawResults);
		if (mostRecentMissionRecordId == null)
			return null;
		else
			return findMissionRecord(mostRecentMissionRecordId, helper);
	}

	/**
	 * Searches every player's records; if several share the uuid, the first one the DAO returns is
	 * used.
	 */
	public static MissionRecord findMissionRecord(String previousUuid, DatabaseHelper helper) {
		List<MissionRecord> mrs = helper.getMissionRecordDao().queryForEq("uuid", previousUuid);
		MissionRecord previousMr = null;
		if (mrs.size() > 0) {
			previousMr = mrs.get(0);
		}
		return previousMr;

	}

	/**
	 * Latest attempt by started date, completed or not; this id drives both
	 * getMostRecentMissionRecord and getLastScenePlayed.
	 */
	public static Integer getMostRecentMissionRecordId(Player player, String missionCode, DatabaseHelper helper) {
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.id FROM missionrecord " 
						+ " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.missioncode = ? "
						+ " ORDER BY missionrecord.started DESC "
						+ " LIMIT 1", 
						Integer.toString(player.id), missionCode);

		return getOneInteger(rawResults);
	}

	/**
	 * Reads only the completed column of the latest attempt to classify progress.
	 */
	public static MissionProgress getMostRecentProgress(Player player, String missionCode, DatabaseHelper helper) {
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT completed FROM missionrecord " 
						+ " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.missioncode = ? "
						+ " ORDER BY missionrecord.started DESC "
						+ " LIMIT 1", 
						Integer.toString(player.id), missionCode);

		String mostRecentCompleted = getOneString(rawResults);
		// No row means the mission was never started, "1" means the latest attempt was completed,
		// and any other value such as "0" means in progress; UNKNOWN is never returned here.
		if (mostRecentCompleted == null)
			return MissionProgress.NOT_STARTED;
		else if (mostRecentCompleted.equals("1"))
			return MissionProgress.COMPLETED;
		else
			return MissionProgress.IN_PROGRESS;
	}

	/**
	 * Returns null when the mission has no attempt at all; otherwise it reads string1 of the
	 * newest scene-started event of that latest attempt.
	 */
	public static String getLastScenePlayed(Player player, String missionCode, DatabaseHelper helper) {
		String result = null;

		Integer latestMissionRecordId = getMostRecentMissionRecordId(player, missionCode, helper);
		if (latestMissionRecordId == null) {
			return null;
		} else {
			Log.d(TAG, "Latest mission record Id for this mission is " + latestMissionRecordId);
		}

		// eventtype is matched against the enum ordinal, so reordering the Event.EventType
		// constants would change which stored rows match; newest-first ordering puts the last
		// scene at the top.
		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionevent.string1 FROM missionevent " 
						+ " JOIN missionrecord ON missionevent.missionrecord_id = missionrecord.id "
						+ " WHERE "
						+ "   missionrecord.id = ? AND "
						+ "   missionevent.eventtype = ? "
						+ " ORDER BY missionevent.time DESC",
						latestMissionRecordId.toString(), 
						Integer.toString(Event.EventType.SCENESTARTED.ordinal()));
		Log.d(TAG, "Scene results: " + rawResults);
		result = getOneString(rawResults);

		return result;
	}

	/**
	 * Same scene lookup as the overload above, but for a record the caller already holds; that
	 * record must have been saved so its id is set.
	 */
	public static String getLastScenePlayed(MissionRecord missionRecord, DatabaseHelper helper) {
		String result = null;

		GenericRawResults<String[]> rawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionevent.string1 FROM missionevent " 
						+ " JOIN missionrecord ON missionevent.missionrecord_id = missionrecord.id "
						+ " WHERE "
						+ "   missionrecord.id = ? AND "
						+ "   missionevent.eventtype = ? "
						+ " ORDER BY missionevent.time DESC",
						String.valueOf(missionRecord.id), 
						Integer.toString(Event.EventType.SCENESTARTED.ordinal()));
		Log.d(TAG, "Scene results: " + rawResults);
		result = getOneString(rawResults);

		return result;
	}

	/**
	 * Loads the player's records whose completed column is 0, reading ids and mission codes from
	 * separate raw queries before loading each remaining id with queryForId.
	 */
	public static ArrayList<MissionRecord> getIncompletedMissionRecords(Player player, DatabaseHelper helper) {
		ArrayList<MissionRecord> incompletedMissionRecords = new ArrayList<MissionRecord>();

		GenericRawResults<String[]> idRawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.id FROM missionrecord " 
						+ " JOIN runrecord ON runrecord.id = missionrecord.runrecord_id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.completed = 0", 
						String.valueOf(player.id));

		GenericRawResults<String[]> idRawResultsCompleted = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.missioncode FROM missionrecord " 
						+ " JOIN runrecord ON runrecord.id = missionrecord.runrecord_id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.completed = 0", 
						String.valueOf(player.id));

		GenericRawResults<String[]> idCompletedRawResults = helper.getMissionRecordDao().queryRaw(
				"SELECT missionrecord.missioncode FROM missionrecord " 
						+ " JOIN runrecord ON runrecord.id = missionrecord.runrecord_id "
						+ " WHERE "
						+ "   runrecord.player_id = ? AND "
						+ "   missionrecord.completed = 0", 
						String.valueOf(player.id));

		// Each result set is read in turn, and an SQL error on any of them returns the still-empty
		// list.
		List<String[]> missionRecordIdArray = null;
		try {
			missionRecordIdArray = idRawResults.getResults();
		} catch (SQLException e) {
			Log.e("MissionRecord.java", "SQL error on incomplete mission record query");
			return incompletedMissionRecords;
		}

		List<String[]> missionRecordIdArray2 = null;
		try {
			missionRecordIdArray2 = idRawResultsCompleted.getResults();
		} catch (SQLException e) {
			Log.e("MissionRecord.java", "SQL error on incomplete mission record query");
			return incompletedMissionRecords;
		}

		List<String[]> completedMissionRecordArray = null;
		try {
			completedMissionRecordArray = idCompletedRawResults.getResults();
		} catch (SQLException e) {
			Log.e("MissionRecord.java", "SQL error on incomplete mission record query");
			return incompletedMissionRecords;
		}

		ArrayList<String> missionRecordIds = new ArrayList<String>();
		ArrayList<String> missionRecordCodes = new ArrayList<String>();
		ArrayList<String> completedMissionRecordCodes = new ArrayList<String>();

		if (missionRecordIdArray.size() != 0) {
			for (String[] singleMissionRecordId : missionRecordIdArray) {
				if (singleMissionRecordId.length != 0) {
					missionRecordIds.add(singleMissionRecordId[0]);
				}
			}

			for (String[] code : missionRecordIdArray2) {
				if (code.length != 0) {
					missionRecordCodes.add(code[0]);
				}
			}

			for (String[] code : completedMissionRecordArray) {
				if (code.length != 0) {
					completedMissionRecordCodes.add(code[0]);
				}
			}

			List<Integer> integers = new ArrayList<Integer>();

			for (int i = 0; i < missionRecordCodes.size(); i++) {
				for (String code : completedMissionRecordCodes) {
					if (missionRecordCodes.get(i).equals(code)) {
						integers.add(Integer.valueOf(i));
					}
				}
			}

			if (integers.size() > 0) {
				Collections.reverse(integers);
				for (Integer i : integers) {
					missionRecordIds.remove(i);
				}
			}

			// Ids whose record no longer loads are skipped rather than added as nulls.
			for (String missionRecordId : missionRecordIds) {
				MissionRecord missionRecordToAdd = helper.getMissionRecordDao().queryForId(
						Integer.valueOf(missionRecordId));
				if (missionRecordToAdd != null) {
					incompletedMissionRecords.add(missionRecordToAdd);
				}
			}
		}

		return incompletedMissionRecords;
	}

	/**
	 * The wildcard uses SQLite GLOB syntax, which is case-sensitive and uses * and ? as patterns.
	 * Only scene-started events with boolean1 = 1 count. The search starts at this record and
	 * moves back through previous uuids until a match is found or the chain ends.
	 */
	public boolean hasSceneWildcard(String wildcard, DatabaseHelper helper) {
		boolean result = false;
		MissionRecord current = this;
		while (true) {
			GenericRawResults<String[]> rawResults = helper.getMissionRecordDao()
					.queryRaw(
							"SELECT COUNT(*) FROM missionevent " 
									+ " WHERE "
									+ "   missionevent.eventtype = ? AND "
									+ "   missionevent.missionrecord_id = ? AND "
									+ "   missionevent.string1 GLOB ? AND "
									+ "   missionevent.boolean1 = 1",
							Integer.toString(Event.EventType.SCENESTARTED.ordinal()),
							Integer.toString(current.id),
							wildcard);
			Integer count = getCount(rawResults);
			if (count > 0) {
				result = true;
				break;
			}
			// The walk stops when getPrevious reports no predecessor or the uuid resolves to no
			// record, using the overload that searches all players.
			if (current.getPrevious() == null)
				break;
			current = findMissionRecord(current.getPrevious(), helper);
			if (current == null)
				break;
		}

		return result;
	}

	/**
	 * Answer type of getMostRecentProgress.
	 */
	public enum MissionProgress {
		UNKNOWN, NOT_STARTED, IN_PROGRESS, COMPLETED
	}

	public RunRecord getRunRecord() {
		return runrecord;
	}

	public void setRunRecord(RunRecord runrecord) {
		this.runrecord = runrecord;
	}

	public Boolean getCompleted() {
		return completed;
	}

	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	public String getMissionCode() {
		return missioncode;
	}

	public void setMissionCode(String missionCode) {
		missioncode = missionCode;
	}

	public Date getStarted() {
		return started;
	}

	public void setStarted(Date whenStarted) {
		started = whenStarted;
	}

	public String getUuid() {
		return uuid;
	}

	public String getDecision() {
		return decision;
	}

	public void setDecision(String old) {
		this.decision = old;
	}
	

	/**
	 * Replaces a stored uuid shorter than 10 characters with a fresh random one and saves the
	 * record immediately; the threshold matches the one getPrevious uses.
	 */
	public void fixUuid(DatabaseHelper dbh) {
		if (uuid.length() < 10) {
			uuid = UUID.randomUUID().toString();
			dbh.getMissionRecordDao().update(this);
		}
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;

	}

	public ForeignCollection<MissionEvent> getMissionEvents() {
		return missionevents;
	}

	public void setMissionEvents(ForeignCollection<MissionEvent> missionEvent) {
		missionevents = missionEvent;
	}

	/**
	 * A stored value under 10 characters is treated as absent, so hasSceneWildcard stops its walk
	 * there.
	 */
	public String getPrevious() {
		if (previous == null)
			return null;
		if (previous.length() < 10) {
			// Values too short to be a uuid count as unset
			return null;
		}
		return previous;
	}

	public void setPrevious(String previous) {
		this.previous = previous;

	}

	/**
	 * Shows only id, mission code and uuid, for example MissionRecord:id=5,missioncode=A1,uuid=...
	 */
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(MissionRecord.class.getSimpleName());
		b.append(":");
		b.append("id=").append(this.id);
		b.append(",").append("missioncode=").append(this.missioncode);
		b.append(",").append("uuid=").append(this.uuid);
		return b.toString();
	}

	/**
	 * The parent must be a RunRecord, because the cast throws for any other model.
	 */
	@Override
	public void setParent(BaseModel parent) {
		setRunRecord((RunRecord) parent);
	}

	@Override
	protected void addSelfToDatabase(DatabaseHelper dbh) {
		dbh.getMissionRecordDao().create(this);

	}
}
