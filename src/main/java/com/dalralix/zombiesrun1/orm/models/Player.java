/*
 * Persists one player row through ORMLite and gathers the player's game state around it: resource
 * counts, base grid size, sync timestamps and lazily loaded child collections of runs, structures,
 * codex unlocks and interval workouts. The resource and base-size mutators change the field and
 * then immediately write the whole row back through the player DAO. Mission history is answered
 * with raw SQL that joins mission records to this player's run records by the generated id, so
 * those queries only make sense after the player has been stored. Default workouts are built from
 * a fixed list of names and then matched back to activity lists by those same names.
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
import com.dalralix.zombiesrun2.data.models.GridSize;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable
public class Player extends BaseModel {
    private static final String TAG = "Player";

    /**
     * Assigned by the database on create and 0 until then; the raw mission queries below pass this
     * value as the player id.
     */
    @DatabaseField(generatedId = true)
    int id;

    /**
     * A null email marks the anonymous player that findAnonymous looks up.
     */
    @DatabaseField
    String email;

    @DatabaseField
    int materials;

    @DatabaseField
    int supplies;

    @DatabaseField
    String nickname;

    /**
     * The base grid is kept as two plain int columns, read back into a GridSize by getBaseSize and
     * split apart again by setBaseSize.
     */
    @DatabaseField
    int basesize_b;

    @DatabaseField
    int basesize_d;

    @DatabaseField
    Date lastUpdated;

    @DatabaseField
    Date lastSynchronised;

    @DatabaseField
    String token;

    /**
     * Lazy collections are not read until iterated, and their rows come back ordered by the
     * started column.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "started")
    ForeignCollection<RunRecord> runrecords;

    @ForeignCollectionField(eager = false, orderColumnName = "started")
    ForeignCollection<StructureRecord> structureRecords;

    @ForeignCollectionField(eager = false)
    ForeignCollection<CodexUnlock> codexunlocks;

    /**
     * Ordered by position, which createDefaultIntervalTrainingWorkouts fills with 0, 1 and 2.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "position")
    ForeignCollection<IntervalTrainingWorkout> workouts;

    /**
     * No-argument constructor for ORMLite, which builds instances by reflection when it reads
     * rows.
     */
    Player() {
    }

    public Player(String email, String token) {
        this.setEmail(email);
        this.setToken(token);
    }

    @Override
    protected void addSelfToDatabase(DatabaseHelper helper) {
        // ORMLite's create inserts the row and fills the generated id on this object.
        helper.getPlayerDao().create(this);
    }

    public static Player find(String email, DatabaseHelper helper) {
        // Matches the email column exactly, and onlyOrNull from the base model turns the result
        // list into the single answer.
        return onlyOrNull(helper.getPlayerDao().queryForEq("email", email));
    }

    public static Player findAnonymous(DatabaseHelper helper) {
        // Returns the first player whose email is null. A SQLException is logged and also yields
        // null, so a null result can mean either a failure or no anonymous player.
        Player r = null;
        try {
            r = helper.getPlayerDao().queryForFirst(helper.getPlayerDao().queryBuilder().where().isNull("email").prepare());
        } catch (SQLException e) {
            Log.e("Player", "SQL error", e);
        }
        return r;
    }

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public int getMaterials() {
        return materials;
    }

    public int getSupplies() {
        return supplies;
    }

    /**
     * Builds a fresh GridSize on each call, so changing the returned object does not alter the
     * stored dimensions.
     */
    public GridSize getBaseSize() {
        return new GridSize(basesize_b, basesize_d);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMaterials(int materials) {
        this.materials = materials;
    }

    public void setSupplies(int supplies) {
        this.supplies = supplies;
    }

    public void setBaseSize(GridSize baseSize) {
        basesize_b = baseSize.getSizeB();
        basesize_d = baseSize.getSizeD();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Date getLastSynchronised() {
        return lastSynchronised;
    }

    public void setLastSynchronised(Date lastSynchronised) {
        this.lastSynchronised = lastSynchronised;
    }

    public ForeignCollection<RunRecord> getRunRecords() {
        return runrecords;
    }

    public ForeignCollection<StructureRecord> getStrcutureRecords() {
        return structureRecords;
    }

    public ForeignCollection<CodexUnlock> getCodexUnlocks() {
        return codexunlocks;
    }

    public void addSupplies(int count, DatabaseHelper helper) {
        int currentCount = supplies;
        // No upper clamp is applied, and the row is written straight away.
        setSupplies(currentCount + count);
        helper.getPlayerDao().update(this);
    }

    public void removeSupplies(int count, DatabaseHelper helper) {
        int currentCount = supplies;
        // The removal is clamped to what the player holds: with supplies 5 and count 8, 5 are
        // removed and 0 are left instead of -3.
        int numSuppliesToRemove = Math.min(currentCount, count);
        setSupplies(currentCount - numSuppliesToRemove);
        helper.getPlayerDao().update(this);
    }

    public void addMaterials(int count, DatabaseHelper helper) {
        int currentCount = materials;
        setMaterials(currentCount + count);
        helper.getPlayerDao().update(this);
    }

    public void removeMaterials(int count, DatabaseHelper helper) {
        int currentCount = materials;
        // Uses the same clamp as removeSupplies: with materials 2 and count 10, the total ends at
        // 0.
        int numMaterialsToRemove = Math.min(currentCount, count);
        setMaterials(currentCount - numMaterialsToRemove);
        helper.getPlayerDao().update(this);
    }

    public void incrementBaseSize(int orientation, DatabaseHelper helper) {
        // Orientation 0 grows the D dimension and any other value grows B. For a base with B=3 and
        // D=4, orientation 0 gives B=3, D=5, and orientation 1 gives B=4, D=4.
        if (orientation == 0) {
            this.setBaseSize(new GridSize(getBaseSize().getSizeB(), getBaseSize().getSizeD() + 1));
        } else {
            this.setBaseSize(new GridSize(getBaseSize().getSizeB() + 1, getBaseSize().getSizeD()));
        }
        helper.getPlayerDao().update(this);
    }

    /**
     * Counts completed mission records for this code whose run belongs to this player. The id and
     * the code are bound as ? parameters, and any count above zero means true.
     */
    public boolean hasCompletedMission(String missioncode, DatabaseHelper helper) {
        // Getting raw values is a bit complicated
        GenericRawResults<String[]> res = helper.getMissionRecordDao().queryRaw(
                "SELECT COUNT(*) FROM missionrecord " +
                        " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id " +
                        " WHERE" +
                        "    runrecord.player_id = ? AND" +
                        "    missionrecord.missioncode = ? AND" +
                        "    missionrecord.completed = 1",
                Integer.toString(id), missioncode);
        Integer firstResult = getCount(res);
        return firstResult > 0;
    }

    /**
     * Looks for a scene-started event on any of this player's runs whose string1 matches code as a
     * SQLite GLOB pattern, so * and ? inside code act as wildcards, and whose boolean1 is set. The
     * event type is compared with the enum ordinal written as text, so the match depends on the
     * order of EventType's constants.
     */
    public boolean hasHeardSceneWildcard(String code, DatabaseHelper helper) {
        // Getting raw values is a bit complicated
        GenericRawResults<String[]> res = helper.getMissionRecordDao().queryRaw(
                "SELECT COUNT(*) FROM missionevent " +
                        " JOIN missionrecord ON missionevent.missionrecord_id = missionrecord.id " +
                        " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id " +
                        " WHERE" +
                        "    missionevent.eventtype = ? AND" +
                        "    runrecord.player_id = ? AND" +
                        "    missionevent.string1 GLOB ? AND" +
                        "    missionevent.boolean1 = 1",
                Integer.toString(Event.EventType.SCENESTARTED.ordinal()), Integer.toString(id), code);
        Integer firstResult = getCount(res);
        return firstResult > 0;
    }

    /**
     * Picks the one completed mission record with the latest started value across all of this
     * player's runs and hands its one-column result to getOneString.
     */
    public String getLastCompletedMissionCode(DatabaseHelper helper) {
        GenericRawResults<String[]> res = helper.getMissionRecordDao().queryRaw(
                "SELECT missioncode FROM missionrecord " +
                        " JOIN runrecord ON missionrecord.runrecord_id = runrecord.id " +
                        " WHERE " +
                        "    runrecord.player_id = ? AND" +
                        "    missionrecord.completed = 1 " +
                        " ORDER BY missionrecord.started DESC " +
                        " LIMIT 1",
                Integer.toString(id));
        return getOneString(res);
    }


    /**
     * Scans a fresh copy linearly, matching the database id rather than the position, and returns
     * null when no workout has that id.
     */
    public IntervalTrainingWorkout findWorkout(int workoutId) {
        for (IntervalTrainingWorkout workout : getWorkouts()) {
            if (workout.getId() == workoutId) {
                return workout;
            }
        }
        return null;
    }

    /**
     * Copies the collection so callers get a snapshot ordered by position and the query runs only once.
     */
    public ArrayList<IntervalTrainingWorkout> getWorkouts() {
        return new ArrayList<IntervalTrainingWorkout>(workouts);
    }

    public void unlock(String code, Date date, DatabaseHelper helper) {
        CodexUnlock.getOrMakeUnlock(code, date, this, helper);
    }

    public List<String> getCodexUnlockCodes(DatabaseHelper helper) {
        // Codes keep the order that getAllUnlocks returns them in, and duplicates are kept.
        List<CodexUnlock> unlocks = CodexUnlock.getAllUnlocks(this, helper);
        ArrayList<String> unlocklist = new ArrayList<String>();
        for (CodexUnlock x : unlocks) {
            unlocklist.add(x.getCode());
        }
        return unlocklist;
    }

    public Map<String, Date> getUnlockDateMap(DatabaseHelper helper) {

        List<CodexUnlock> unlocks = CodexUnlock.getAllUnlocks(this, helper);
        Map<String, Date> unlockdatemap = new HashMap<String, Date>();
        for (CodexUnlock x : unlocks) {
            // If two unlocks share a code, the later one in the list overwrites the earlier date
            // in the map.
            unlockdatemap.put(x.getCode(), x.getUnlocked());
        }
        return unlockdatemap;
    }

    public void markPlayerUpdated(DatabaseHelper helper) {
        // Stamps the current time and saves the row, leaving lastSynchronised untouched.
        setLastUpdated(new Date());
        helper.getPlayerDao().update(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Player");
        // Only id and email are printed; token and resource counts stay out of the string.
        sb.append(":").append("id=").append(id);
        sb.append(",").append("email=").append(email);
        return sb.toString();
    }

    public MissionRecord.MissionProgress getMissionProgress(Mission mission, DatabaseHelper helper) {
        // The check below only rewrites IN_PROGRESS for grindable missions, and every other
        // combination is returned exactly as getMostRecentProgress gave it.
        MissionRecord.MissionProgress progress = MissionRecord.getMostRecentProgress(this, mission.getCode(), helper);

        // A mission of type 1 that is IN_PROGRESS counts as COMPLETED
        if (mission.getMissionType() == Mission.TYPE_GRINDABLE && progress == MissionRecord.MissionProgress.IN_PROGRESS) {
            progress = MissionRecord.MissionProgress.COMPLETED;
        }
        return progress;
    }

    /**
     * Nothing checks for existing workouts, so each call inserts another three workouts along with
     * their activities.
     */
    public void createDefaultIntervalTrainingWorkouts(DatabaseHelper helper) {
        // Positions start at 0 and follow the order of the name list, giving 0, 1 and 2.
        int intervalTrainingWorkoutID = 0;

        ArrayList<String> intervalTrainingNames = getDefaultIntervalTrainingNames();
        for (String name : intervalTrainingNames) {
            IntervalTrainingWorkout workoutProgram = new IntervalTrainingWorkout(name, this, intervalTrainingWorkoutID++);

            // The workout row is inserted before its activities are built and inserted, so it
            // already exists with its generated id when they are created.
            helper.getIntervalTrainingWorkoutDao().create(workoutProgram);

            ArrayList<IntervalTrainingActivity> activities = getDefaultIntervalTrainingActivities(workoutProgram);
            workoutProgram.setActivities(activities, null);
            // Reloads the workout from its row after setActivities, and only then are the
            // activities inserted one by one.
            helper.getIntervalTrainingWorkoutDao().refresh(workoutProgram);
            for (IntervalTrainingActivity activity : activities) {
                helper.getIntervalTrainingActivityDao().create(activity);
            }
        }
    }

    /**
     * These names are also the keys that getDefaultIntervalTrainingActivities matches on, so
     * renaming one here without changing it there yields a workout with no activities.
     */
    private ArrayList<String> getDefaultIntervalTrainingNames() {
        ArrayList<String> defaultNames = new ArrayList<String>();
        defaultNames.add("Default Workout");
        defaultNames.add("Workout 2");
        defaultNames.add("Workout 3");
        return defaultNames;
    }

    private ArrayList<IntervalTrainingActivity> getDefaultIntervalTrainingActivities(IntervalTrainingWorkout workout) {
        ArrayList<IntervalTrainingActivity> activities = new ArrayList<IntervalTrainingActivity>();
        String workoutName = workout.getName();

        // Names match case-insensitively, and a name not listed falls through every branch and
        // returns an empty list. Default Workout has 15 activities whose durations add up to 1530
        // (60+300+30+...+60).
        if (workoutName.equalsIgnoreCase("Default Workout")) {
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 120));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 120));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 120));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 120));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
        } else if (workoutName.equalsIgnoreCase("Workout 2")) {
            // Workout 2 has 20 activities, and its durations also total 1530.
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 180));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
        } else if (workoutName.equalsIgnoreCase("Workout 3")) {
            // Workout 3 has 16 activities totalling 1440.
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 120));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 90));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 30));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 60));
            activities.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 180));
        }

        return activities;
    }
}
