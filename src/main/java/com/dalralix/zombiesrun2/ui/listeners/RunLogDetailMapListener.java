package com.dalralix.zombiesrun2.ui.listeners;

import android.view.MotionEvent;

/**
 * Callback that receives raw MotionEvents from a map and returns a boolean.
 */
public interface RunLogDetailMapListener {

   boolean onMapTouch(MotionEvent motionEvent);
}
