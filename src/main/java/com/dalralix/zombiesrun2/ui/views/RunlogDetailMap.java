/*
 * Supplies the map row of the run log detail list, drawing the run's GPS track on a MissionMap
 * inside a TouchConsumingFrameLayout. getView inflates the layout once and returns that same
 * cached view every time. Each getView call retries setupMap until the map reports that it is
 * initiated. setupMap creates the map, adds the GPS points once, initiates the map, turns gestures
 * off, refreshes it and hands the touch listener to the frame.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun2.data.RunLogDetailAdapter;
import com.dalralix.zombiesrun2.ui.MissionMap;
import com.dalralix.zombiesrun2.ui.listeners.RunLogDetailMapListener;

import java.util.List;

/**
 * View of the map in the run log detail view
 */
public class RunlogDetailMap extends RunlogDetailRow {
    public static final String TAG = "RunlogDetailMap";
    private static final boolean debugLog = false;
    /**
     * Becomes true only after initiateMap succeeds; until then every getView call runs setupMap
     * again.
     */
    private boolean mMapInitiated = false;
    private Activity mActivity;
    private View mCachedView;
    private MissionMap mMissionMap;
    private List<GPSPosition> mGpsPositions;
    private boolean mIsMapReady;
    private TouchConsumingFrameLayout mMapview;
    private RunLogDetailMapListener mListener;
    /**
     * Stops the track from being added twice when initiateMap fails and setupMap is retried.
     */
    private boolean mPointsAdded = false;

    public RunlogDetailMap(Activity activity, RunLogDetailAdapter adapter, List<GPSPosition> gpsPositions,
                           boolean isMapReady) {
        super(activity, adapter);

        mActivity = activity;
        mGpsPositions = gpsPositions;
        mIsMapReady = isMapReady;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // lazily inflate the map view
        if (mCachedView == null) {
            // The layout is inflated with a null parent and cached, so convertView and parent are
            // ignored and the list always receives this one instance.
            mCachedView = inflater.inflate(R.layout.runlog_detail_map, null);
            mMapview = (TouchConsumingFrameLayout) mCachedView.findViewById(R.id.runlog_map_layout);
            mCachedView.setTag("RunlogDetailMap");
        }

        setupMap();

        if (mMapInitiated) {
            mMapview.setVisibility(View.VISIBLE);
        }
        return mCachedView;
    }

    public void onDestroyView() {
        if (mMissionMap != null) {
            mMissionMap.onDestroyView();
        }
    }

    public void setupMap() {
        // Does nothing until the map was reported ready at construction, and nothing more once the
        // map has been initiated.
        if (!mMapInitiated && mIsMapReady) {

            if (mMissionMap == null) {
                mMissionMap = new MissionMap(mActivity, R.id.runlog_map_view);
                mMissionMap.setMapTransparent();
            }

            // With no positions the map object is created but never initiated, so every later call
            // returns here again.
            if (mGpsPositions == null || mGpsPositions.size() == 0) {
                return;
            }
            if (mMissionMap != null) {
                if (!mPointsAdded) {
                    for (GPSPosition gpsPosition : mGpsPositions) {
                        LatLng loc = new LatLng(gpsPosition.getLatitude(), gpsPosition.getLongitude());
                        mMissionMap.addPoint(loc);
                    }
                    mPointsAdded = true;
                }
                mMapInitiated = mMissionMap.initiateMap();
                if (mMapInitiated) {
                    mMissionMap.setGesturesEnabled(false);
                    mMissionMap.refreshMap(false);
                }
                if (mMapview != null && mMapInitiated) {
                    mMapview.setVisibility(View.VISIBLE);
                    // The listener reaches the frame only here. For map touches to be forwarded,
                    // setMapTouchListener must be called before the map is initiated, and getView
                    // must already have inflated the frame.
                    mMapview.setListener(mListener);
                }
            }
        }
    }


    public void setMapTouchListener(RunLogDetailMapListener listener) {
        mListener = listener;
    }
}
