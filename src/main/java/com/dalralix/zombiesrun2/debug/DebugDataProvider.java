/*
 * Builds fixed lists of interval-training activities, each a typed step (WALK, JOG or SPRINT)
 * paired with the same value 300. testWorkoutValidation passes some of these lists to
 * IntervalTrainingWorkout.isValidActivitySequence. Each getter creates a new ArrayList on every
 * call, so a caller can change the result without affecting later calls. The getters share no
 * state. testWorkoutValidation first checks a stored workout taken from the player, then four of
 * these lists, and writes each Result to the warning log. Whether a sequence passes is decided by
 * the validator, not here.
 */
package com.dalralix.zombiesrun2.debug;

import android.util.Log;

import com.dalralix.errors.Result;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun1.orm.models.Player;

import java.util.ArrayList;

public class DebugDataProvider
{
    /**
     * Log tag used by testWorkoutValidation for both its debug message and its warning messages.
     */
    @SuppressWarnings("unused")
    public static final String TAG = "DebugDataProvider";

    /**
     * A single JOG step, the shortest list here; testWorkoutValidation logs it as the "debug short
     * workout" case.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getTooShortWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));

        return activityList;
    }

    /**
     * Four steps: WALK, JOG, SPRINT, SPRINT. The last two steps have the same type back to back.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getDuplicateActivitiesWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        return activityList;
    }

    /**
     * SPRINT, JOG, WALK: the order is reversed from the walk-first start used by
     * getMinimalWorkout, so it begins with the fastest type.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getNoWarmupActivitiesWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        return activityList;
    }

    /**
     * WALK, JOG, SPRINT: it begins with WALK but ends on SPRINT instead of WALK.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getNoCooldownActivitiesWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        return activityList;
    }

    /**
     * WALK, JOG, WALK: three steps, with a walk at both ends and one jog between them.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getMinimalWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        return activityList;
    }

    /**
     * SPRINT, WALK, JOG, WALK: it opens with the fastest type, then walks before the jog.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getFastStartWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        return activityList;
    }

    /**
     * WALK, JOG, SPRINT, WALK: each step is faster than the one before it until the final WALK.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getGradualSpeedIncreaseWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        return activityList;
    }

    /**
     * JOG, SPRINT, JOG, WALK: after the sprint it steps down through JOG to WALK.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getSlowSlowerEndingWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        return activityList;
    }

    /**
     * The same first four steps as getSlowSlowerEndingWorkout, with an extra JOG added after the
     * WALK, so the list ends on JOG.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getSlowFastEndingWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        return activityList;
    }

    /**
     * The five steps of getSlowFastEndingWorkout plus a final SPRINT, giving JOG, SPRINT, JOG,
     * WALK, JOG, SPRINT.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getSlowFastFasterEndingWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        return activityList;
    }

    /**
     * Five steps that alternate JOG and SPRINT, starting and ending with JOG.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getFastSlowFastWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));

        return activityList;
    }

    /**
     * JOG, SPRINT, JOG, WALK, JOG, WALK: the same first five steps as getSlowFastEndingWorkout,
     * followed by a WALK.
     */
    @SuppressWarnings("unused")
    public static ArrayList<IntervalTrainingActivity> getFastSlowSlowerFastWorkout() {
        ArrayList<IntervalTrainingActivity> activityList = new ArrayList<IntervalTrainingActivity>();
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.SPRINT, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.JOG, 300));
        activityList.add(new IntervalTrainingActivity(IntervalTrainingActivity.Type.WALK, 300));

        return activityList;
    }

    /**
     * Logs the validator's Result for the player's workout with id 1, then for the short,
     * duplicate, no-warmup and no-cooldown lists, in that order. Precondition: the player must
     * hold a workout with id 1, because the returned workout is used with no null check.
     */
    @SuppressWarnings("unused")
    public static void testWorkoutValidation(Player player) {
        Log.d(TAG, "testWorkoutValidation()");
        int testWorkoutId = 1;

        IntervalTrainingWorkout goodWorkout = player.findWorkout(testWorkoutId);
        Result<Void> result = IntervalTrainingWorkout.isValidActivitySequence(goodWorkout.getActivities());
        // The Result text is appended directly after the workout name with no separator between
        // them.
        String workoutOutput = "workout " + goodWorkout.getName() + result.toString();
        Log.w(TAG, workoutOutput);

        // Each debug list is built fresh for this call, so the validator gets a list that no one
        // else holds.
        result = IntervalTrainingWorkout.isValidActivitySequence(getTooShortWorkout());
        workoutOutput = "debug short workout " + result.toString();
        Log.w(TAG, workoutOutput);

        result = IntervalTrainingWorkout.isValidActivitySequence(getDuplicateActivitiesWorkout());
        workoutOutput = "debug duplicate workout " + result.toString();
        Log.w(TAG, workoutOutput);

        result = IntervalTrainingWorkout.isValidActivitySequence(getNoWarmupActivitiesWorkout());
        workoutOutput = "debug no warmup workout " + result.toString();
        Log.w(TAG, workoutOutput);

        result = IntervalTrainingWorkout.isValidActivitySequence(getNoCooldownActivitiesWorkout());
        workoutOutput = "debug no cooldown workout " + result.toString();
        Log.w(TAG, workoutOutput);
    }
}
