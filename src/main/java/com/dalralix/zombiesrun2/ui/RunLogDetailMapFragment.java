/*
 * Shows a recorded run's GPS track on a full-screen interactive map. Positions come through
 * setGpsPositions before the fragment is shown, and the run id comes from the arguments.
 * onCreateView builds the map object, and onResume adds the points once and initiates the map
 * once, then redraws it and fits the camera. Back returns to the run detail screen with the same
 * run id.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

import java.util.List;

public class RunLogDetailMapFragment extends ZombiesRunMenuFragment {

	public static final String TAG = "RunLogDetailMapFragment";
	private static final boolean DLOG = false;
    
    private int mRunId; // a run record id from the arguments bundle
    private List<GPSPosition> mGpsPositions;
    private MissionMap mInteractiveMissionMap;
    /**
     * Set from MissionMap.initiateMap; once true, later onResume calls skip initiation. If it is
     * false, the next onResume tries again.
     */
    private boolean mMapInitiated = false;
    /**
     * Stops later onResume calls from adding the same points a second time.
     */
    private boolean mPointsAdded = false;
    
    /**
     * Must be called before onResume for the track to appear. A null or empty list means the map
     * is initiated with no points.
     */
    public void setGpsPositions(List<GPSPosition> gpsPositions){
        mGpsPositions = gpsPositions;
    }

    /**
     * OnCreate, called once to initialize the fragment (or after a destroy event)
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		ActionBar actionBar = getActivity().getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.menu_run_logs);
		actionBar.setHomeButtonEnabled(true);
		
    }

    /**
     * OnCreateView, called once to create the view heirachy
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	mRunId = getArguments().getInt(RunLogDetailFragment.RUN_RECORD_ID_KEY);
		
		// A negative run id stops view creation with an exception.
		if (mRunId < 0) {
			throw new RuntimeException(
					"No run record ID in the arguments bundle");
		}
		
		
        final View view = inflater.inflate(R.layout.fragment_runlog_detail_map, null);

        /**
         * Create the map; its points are added when the map is initiated
         */
		mInteractiveMissionMap = new MissionMap(getZombiesRun(),
				R.id.runlog_interactive_map_view);
		// A new map object holds no points yet, so the flag is cleared to let initiateMap add
		// them.
		mPointsAdded = false;
        
        return view;
    }

	

    @Override
    public void onResume(){
        super.onResume();

    	initiateMap();
    }
    
    /**
     * Points are added before initiateMap, so the first refresh and camera fit already include the
     * whole track.
     */
    private void initiateMap() {


        if(!mMapInitiated){

            if(!mPointsAdded && mGpsPositions != null && mGpsPositions.size() >0){
                for (GPSPosition position : mGpsPositions) {
                    LatLng point = new LatLng(position.getLatitude(), position.getLongitude());
                    mInteractiveMissionMap.addPoint(point);
                }
                mPointsAdded = true;
            }
        	
            mMapInitiated = mInteractiveMissionMap.initiateMap();

            if(mMapInitiated) {
                mInteractiveMissionMap.refreshMap(false);
                mInteractiveMissionMap.autoPositionCamera(false);
            } else {
                Log.e(TAG, "failed to initiate map");
            }
        }
    }
    
    /**
     * The run id is sent back so the detail screen reloads the same run record.
     */
    public void onBackButtonPressed(){

    	/*
    	 * Now pass the id of the run to view
    	 */
    	
        final Bundle bundle = new Bundle();
        bundle.putInt(RunLogDetailFragment.RUN_RECORD_ID_KEY, mRunId);
    	
		super.getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.RUN_LOG_DETAIL, bundle);
    }

    /**
     * Destroy and complete clean up of the view
     */
    @Override
    public void onDestroyView(){

    	// The map cleans up its own view before the fragment's view is torn down.
    	if(mInteractiveMissionMap != null) {
    		mInteractiveMissionMap.onDestroyView();
    	}

    	super.onDestroyView();
    }

}
