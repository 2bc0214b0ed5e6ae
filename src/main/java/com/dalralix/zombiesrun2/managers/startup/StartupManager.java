/*
 * Drives app startup by recording build info, running a StartupTask in the background and tracking
 * progress as IDLE, STARTED and DONE. The task calls startupTaskCompleted when it finishes, which
 * notifies the listener and then clears the manager. The listener must be set before that point,
 * because it is invoked without a null check.
 */
package com.dalralix.zombiesrun2.managers.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants;

public class StartupManager {
    private static final String TAG = "StartupManager";
    private static final boolean debugLog = false;

    /**
     * Reads the version code and name of this app's package into static Constants fields. If the
     * package lookup fails, the fields keep their previous values, and those are what get logged.
     */
    public static void assignBuildFields(Context context) {
        try {
            ComponentName comp = new ComponentName(context, StartupManager.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            Constants.BUILD_NUMBER = pinfo.versionCode;
            Constants.BUILD_NAME = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        Log.w(TAG, "startUp() - version code " + Constants.BUILD_NUMBER + ", version name " + Constants.BUILD_NAME);
    }

    public enum STATE {
        IDLE,
        STARTED,
        DONE
    }

    private STATE mCurrentState = STATE.IDLE;
    private StartupListener mListener = null;
    private StartupTask mStartupTask = null;

    public void setListener(StartupListener listener) {
        mListener = listener;
    }

    public STATE getState() {
        return mCurrentState;
    }

    private void setState(STATE newState) {
        if (mCurrentState != newState) {
            mCurrentState = newState;
        }
    }

    /**
     * The state becomes STARTED before the task is created, so getState shows progress while the
     * task runs. The task is given this manager so it can report back.
     */
    public void startUp(Context context) {
        setState(STATE.STARTED);
        assignBuildFields(context);
        mStartupTask = new StartupTask(context, this);
        mStartupTask.execute();
    }

    /**
     * DONE is set before the listener is notified so it sees the final state. clear then drops the
     * listener and task references, so a later startUp needs setListener again.
     */
    public void startupTaskCompleted(StartupTask task, boolean result) {
        //todo: handle task result
        setState(STATE.DONE);
        mListener.onStartupComplete();
        clear();
    }


    public void clear() {
        setState(STATE.DONE);
        setListener(null);
        mStartupTask = null;
    }
}
