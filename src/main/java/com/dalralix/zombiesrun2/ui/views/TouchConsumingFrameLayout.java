/*
 * Frame that takes every touch away from its children, such as the map it wraps, and handles it
 * itself. Each event is logged at info level and forwarded to a RunLogDetailMapListener before
 * normal FrameLayout handling.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dalralix.zombiesrun2.ui.listeners.RunLogDetailMapListener;

public class TouchConsumingFrameLayout extends FrameLayout {
    private static final boolean DLOG = false;

    public static final String TAG = "TouchConsumingFrameLayout";

    private RunLogDetailMapListener mListener;

    public TouchConsumingFrameLayout(Context context) {
        super(context);
    }

    public TouchConsumingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchConsumingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(this.getClass().getSimpleName(), "onTouchEvent() " + event.toString());
        if (mListener != null) {
            // The listener's return value is ignored; the result returned here comes from
            // FrameLayout alone.
            mListener.onMapTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //prevent something else from getting the touch event (e.g. the map)
        return true;
    }

    public void setListener(RunLogDetailMapListener listener) {
        mListener = listener;
    }
}
