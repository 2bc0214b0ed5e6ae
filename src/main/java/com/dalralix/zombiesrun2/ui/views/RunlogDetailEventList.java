/*
 * Detects a tap on the embedded map inside a scrolling list and reports it to a MapTapListener,
 * while the list still scrolls normally. The map frame calls onMapTouch for each touch it sees,
 * and an ACTION_DOWN there arms the mTapOnMap flag. This list's onTouchEvent then records where
 * the gesture started, disarms the flag once movement passes the threshold, and calls onMapTap on
 * ACTION_UP if the finger stayed close. Every event is still passed on to the ListView.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.dalralix.zombiesrun2.ui.listeners.MapTapListener;
import com.dalralix.zombiesrun2.ui.listeners.RunLogDetailMapListener;

public class RunlogDetailEventList extends ListView implements RunLogDetailMapListener {
    private static final boolean DLOG = false;
    private static final String TAG = "RunlogDetailEventList";
    /**
     * Pixel distance that separates a tap from a drag. For example, down at (100,50) and up at
     * (106,58) gives a distance of exactly 10, which is not below 10, so no tap fires.
     */
    private static final float MOVE_THRESHOLD = 10f;

    private MapTapListener mMapTapListener;
    private boolean mTapOnMap;
    private float[] mMapActionDown = new float[2];

    public RunlogDetailEventList(Context context) {
        super(context);
    }

    public RunlogDetailEventList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RunlogDetailEventList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTapOnMap && ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            mMapActionDown[0] = ev.getX();
            mMapActionDown[1] = ev.getY();
        } else if (mTapOnMap && ev.getAction() == android.view.MotionEvent.ACTION_UP) {
            float distance = getDistance(mMapActionDown, ev);
            // The flag is cleared on every ACTION_UP, so each new gesture must be armed again by
            // onMapTouch before it can count as a tap.
            mTapOnMap = false;
            if (distance < MOVE_THRESHOLD && mMapTapListener != null) {
                mMapTapListener.onMapTap();
            }
        } else if (mTapOnMap && ev.getAction() == android.view.MotionEvent.ACTION_MOVE) {
            float distance = getDistance(mMapActionDown, ev);
            if (distance > MOVE_THRESHOLD) {
                mTapOnMap = false;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onMapTouch(MotionEvent ev) {
        if (ev.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            mTapOnMap = true;
        }
        // Only arms the flag and returns false, so the touch is not reported as consumed here.
        return false;
    }

    private float getDistance(float[] action, android.view.MotionEvent event2) {
        final float distanceX = event2.getX() - action[0];
        final float distanceY = event2.getY() - action[1];

        return (float) Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
    }

    public void setMapTapListener(MapTapListener listener) {
        mMapTapListener = listener;
    }
}
