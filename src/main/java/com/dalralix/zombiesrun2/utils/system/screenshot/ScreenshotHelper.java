/*
 * Runs one screenshot at a time through static state. saveSnapshot stores the listener and starts
 * a ScreenshotTask. The task calls onScreenshotStarted before its background work and
 * onScreenshotComplete after it. Both forward to the stored listener, and completion clears the
 * current task so another request can start.
 */
package com.dalralix.zombiesrun2.utils.system.screenshot;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.io.File;

public class ScreenshotHelper 
{	
	private static final boolean DLOG 	= false;
	private static final String TAG 	= "ScreenshotHelper";
		  
    private static ScreenshotTask sCurrentTask;
    private static ScreenshotListener sListener;

    public static void removeListener(ScreenshotListener listener) 
    {
        if(sListener == listener) {
            // The listener is kept; nothing is removed here
        }
    }

    public static boolean saveSnapshot(View contentView, String absoluteOutputFilePath, ScreenshotListener listener) 
    {
    	Log.i(TAG, "saveSnapshot()");

    	boolean success;
        // A request made while a task is running is refused with false and leaves the earlier
        // listener in place.
        if(sCurrentTask == null) 
        {
            // Set before execute so the task's start callback already sees this listener.
            sListener = listener;
            
            sCurrentTask = new ScreenshotTask(contentView, absoluteOutputFilePath);
            sCurrentTask.execute();

            success = true;
        }
        else 
        {
        	Log.e(TAG, "Sorry, busy right now.");
            success = false;
        }
        
    	return success;
    }

    public static void saveFullscreenSnapshot(Activity activity, String absoluteOutputPath, ScreenshotListener listener) 
    {
        // The decor view is the window's top-level view, so the capture covers the whole window.
        View contentView = activity.getWindow().getDecorView();
        saveSnapshot(contentView, absoluteOutputPath, listener);
    }

    public static void onScreenshotStarted(String filePath) 
    {
        if(sListener != null) {
            sListener.onScreenshotStarted();
        }
    }

    public static void onScreenshotComplete(boolean success, String filePath) 
    {
        if(sListener != null) 
        {
            if(success) {
                sListener.onScreenshotCompleted(new File(filePath));
            }
            else {
                sListener.onScreenshotError();
            }
        }

        // Cleared only after the listener returns, so a new saveSnapshot made from inside the
        // listener is refused as busy.
        sCurrentTask = null;
    }
}
