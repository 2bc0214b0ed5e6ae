package com.dalralix.zombiesrun1.orm.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.dalralix.errors.AppError;
import com.dalralix.errors.Result;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A named workout for one player, made of ordered activities. Position orders the workouts
 * themselves.
 */
@DatabaseTable public class IntervalTrainingWorkout extends BaseModel {


    @DatabaseField(generatedId = true) int id;
    @DatabaseField(canBeNull = false) String name;
    @DatabaseField(canBeNull = false, foreign = true) Player player;
    /**
     * A lazy collection read in order of each activity's position, so the positions assigned in
     * setActivities decide what getActivities returns. Iterating it queries the database.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "position") ForeignCollection<IntervalTrainingActivity> activities;

    @DatabaseField long position;

    IntervalTrainingWorkout() {
        // Empty constructor needed by ORMLite
    }

    public IntervalTrainingWorkout(final String title, final Player player, final long position) {
        this.name = title;
        this.player = player;
        this.setPosition(position);
    }

    public void setPosition(final long value) {
        this.position = value;
    }

    public long getPosition() {
        return this.position;
    }

    /**
     * Interval Training Workout's database id
     * @return int IT workout id
     */
    public int getId() {
        return id;
    }


    /**
     * Used by user to set a friendly workout name
     * @param title String title of workout
     */
    public void setName(final String title) {
        this.name = title;
    }


    /**
     * Used by user to get a friendly workout name
     * @return String name of workout
     */
    public String getName() {
        return this.name;
    }


    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof IntervalTrainingWorkout && ((IntervalTrainingWorkout)obj).id == this.id);
    }


    /**
     * Set the activities of the interval training workout
     *
     * @param newActivities new list of activities for the workout
     * @param activityDao   interval training activity DAO to update activity's parent workout.  This
     *                      must be supplied if activity's parent workout is already in the DB. If it
     *                      is null, the activities are not updated in the DB.
     */
    public void setActivities(List<IntervalTrainingActivity> newActivities, final RuntimeExceptionDao<IntervalTrainingActivity, Integer> activityDao) {

        // delete stale activities
        if (activities != null) {
            // Runs only when the collection exists, as it does for a workout read from the
            // database. activityDao is dereferenced here, so it must be supplied whenever stored
            // activities are present.
            for (IntervalTrainingActivity activity : activities) {
                // if this activity is not in the set of new activities delete from the db
                if (!newActivities.contains(activity))
                    activityDao.delete(activity);
            }
        }

        // Positions are renumbered from 0 in list order. Three activities get 0, 1 and 2.
        int newPosition = 0;
        for (IntervalTrainingActivity activity : newActivities) {

            // update activity's workout reference to be this workout
            activity.workout = this;

            activity.position = newPosition++;

            // update the parent workout in the db.
            if (activityDao != null)
                activityDao.update(activity);
        }
    }


    /**
     * Returns a new list, so changing it does not touch the stored collection. The list is empty
     * when the collection is not loaded.
     */
    public ArrayList<IntervalTrainingActivity> getActivities() {
        return (activities != null ? new ArrayList<>(activities) : new ArrayList<IntervalTrainingActivity>());
    }


    /**
     * Sum of the activity durations, in whatever unit they were stored. Returns 0 when the
     * collection is not loaded.
     */
    public double getTotalDuration() {
        double totalDuration = 0;

        if (activities != null) {
            for (IntervalTrainingActivity activity : activities) {
                totalDuration += activity.getDuration();
            }
        }
        return totalDuration;
    }


    @Override
    public String toString() {
        String str = "Workout ";
        str += "{";
        str += "\n\t name: " + this.getName();
        str += "\n\t num Activities: " + this.getActivities().size();
        str += "\n}";

        return str;
    }


    /**
     * NO_ERROR_CODE has no message of its own and gets the generic one.
     */
    public static enum ValidationError {
        TOO_SHORT, DUPLICATE_ACTIVITIES, NO_WARMUP, NO_COOLDOWN, NO_ERROR_CODE
    }


    /**
     * Used to add this workout to the DB
     * @param helper DB helper object
     */
    @Override
    protected void addSelfToDatabase(final DatabaseHelper helper) {
        helper.getIntervalTrainingWorkoutDao().create(this);
    }


    /**
     * Logic to determine if a IntervalTrainingWorkout object is valid. Checks
     * that the activities make sense.
     *
     * A valid workout
     *      a) is at least three activities long
     *      b) has no duplicate activity types in a row
     *      c) has a warmup and a cooldown
     *
     * @return Result that is successful if the workout is valid, otherwise holds an error
     *
     */
    public static Result<Void> isValidActivitySequence(ArrayList<IntervalTrainingActivity> activities) {
        // is at least three activities long
        if (activities.size() < 3) {
            AppError error = new AppError(IntervalTrainingWorkout.getValidationErrorMessage(IntervalTrainingWorkout.ValidationError.TOO_SHORT));
            return new Result<>(error);
        }

        // has no duplicate activity types in a row
        IntervalTrainingActivity.Type lastType = null;

        // check if there is is both a warmup and a cooldown
        boolean validWarmup = false;
        boolean validCooldown = false;

        // Example: WALK, JOG, WALK is valid. The rise to JOG sets the warmup, then the drop to
        // WALK sets the cooldown. A cooldown is only looked for after a warmup, so a drop before
        // any rise does not count. JOG, WALK, JOG fails with NO_COOLDOWN.
        for (IntervalTrainingActivity activity: activities) {
            // Each activity must have a known type, otherwise type is null here.
            IntervalTrainingActivity.Type type = activity.getType();

            if (lastType != null) {
                // if the current activity is the same type as the last, return a duplicate activities error
                if (type.equals(lastType)) {
                    AppError error = new AppError(IntervalTrainingWorkout.getValidationErrorMessage(IntervalTrainingWorkout.ValidationError.DUPLICATE_ACTIVITIES));
                    return new Result<>(error);
                }

                // if there is no warmup yet, check if this activity is a warmup ( greater order value than last value)
                // else check if cooldown doesn't exist.
                if (!validWarmup) {
                    // Any rise counts as the warmup, not only one at the start.
                    validWarmup = (type.getOrderValue() > lastType.getOrderValue());
                // if there is no cooldown
                } else if (!validCooldown) {
                    validCooldown = (type.getOrderValue() < lastType.getOrderValue());
                }
            }
            lastType = type;
        }

        // if not at least one warmup and one cooldown
        if (!validWarmup) {
            // The warmup is checked first, so a list with neither a warmup nor a cooldown reports
            // NO_WARMUP.
            AppError error = new AppError(IntervalTrainingWorkout.getValidationErrorMessage(IntervalTrainingWorkout.ValidationError.NO_WARMUP));
            return new Result<>(error);
        } else if (!validCooldown) {
            AppError error = new AppError(IntervalTrainingWorkout.getValidationErrorMessage(IntervalTrainingWorkout.ValidationError.NO_COOLDOWN));
            return new Result<>(error);
        }

        return new Result<>(true);
    }


    /**
     * Get a validation error message for a give validation error code
     *
     * @param errorType the constant of type ValidationError for which to retrieve a message
     * @return String of the error message
     */
    private static String getValidationErrorMessage(ValidationError errorType) {
        String msg;
        // Any constant without a case falls to the generic message.
        switch (errorType) {
            case TOO_SHORT:
                msg = "The workout should have at least three activities.";
                break;
            case DUPLICATE_ACTIVITIES:
                msg = "The workout contains two consecutive activites of the same type in a row.";
                break;
            case NO_WARMUP:
                msg = "The workout has no warmup. It should start with a less intense activity.";
                break;
            case NO_COOLDOWN:
                msg = "The workout has no cooldown. It should end with a less intense activity.";
                break;
            default:
                msg = "The workout is invalid.";
                break;
        }
        return msg;
    }
}
