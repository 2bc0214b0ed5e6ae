/*
 * Shows one recorded run as a list with a heading, a route map and one row per event, loaded from
 * the run record whose id arrives in the arguments. onCreateView finds the record, wraps it in
 * RunStatistics and fills the adapter before attaching it to the event list. A tap on the map
 * opens the interactive map screen; the GPS positions are handed over directly and the run id goes
 * in a bundle, so that screen can come back here. Back returns to the run log list.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.GPSPosition;
import com.dalralix.zombiesrun1.orm.models.RunRecord;
import com.dalralix.zombiesrun1.orm.models.base.Event;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.RunLogDetailAdapter;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;
import com.dalralix.zombiesrun2.ui.listeners.MapTapListener;
import com.dalralix.zombiesrun2.ui.views.RunlogDetailEvent;
import com.dalralix.zombiesrun2.ui.views.RunlogDetailEventList;
import com.dalralix.zombiesrun2.ui.views.RunlogDetailHeading;
import com.dalralix.zombiesrun2.ui.views.RunlogDetailMap;
import com.dalralix.zombiesrun2.utils.maps.MapHelper;

import java.util.List;

public class RunLogDetailFragment extends ZombiesRunMenuFragment implements MapTapListener {
	private static final String TAG = "RunLogDetailFragment";
	private static final boolean DLOG = false;

	/**
	 * Arguments key for the run record id; RunLogDetailMapFragment reads and writes the same key.
	 */
	public static final String RUN_RECORD_ID_KEY = "runrecord_id";
	
	private RunLogDetailAdapter mRunLogDetailAdapter;
	private RunlogDetailEventList mEventsListView;
	private RunlogDetailMap mMapViewItem;
	private RunStatistics mRunStatistics;
	private List<GPSPosition> mGpsPositions;
	private RunLogDetailMapFragment mInteractiveMapFragment;

	/**
	 * Sets up a titled action bar with no tabs; onCreateView later replaces the title with the
	 * run's start date.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.menu_run_logs);
		actionBar.setHomeButtonEnabled(true);
	}

	public void onStart() {

		super.onStart();

		sendAppTrackerUpdate(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_runlog_detail, null);

		// get the run record id
		final int runRecordId = getArguments().getInt(RUN_RECORD_ID_KEY);
		// A negative id stops view creation with an exception.
		if (runRecordId < 0) {
			throw new RuntimeException(
					"No run record ID in the arguments bundle");
		}

		final DatabaseHelper mDatabaseHelper = super.getZombiesRun().getDatabaseHelper();
		final RunRecord record = RunRecord.find(runRecordId, mDatabaseHelper);

		// With no record, the bare layout is returned: no adapter is attached and mRunStatistics
		// stays null.
		if (record == null) {
			Log.e(TAG, "OMG, we couldn't find runrecord object for runrecord id "
					+ runRecordId + " in the Database!!");
			return view;
		}

		mRunStatistics = new RunStatistics(record);

		getActivity().getActionBar().setTitle(ZombiesRunMainActivity.getFormatter().formatDateLongForm(mRunStatistics.getRunStarted()));

		mEventsListView = (RunlogDetailEventList) view.findViewById(R.id.runlog_event_list);
		mEventsListView.setMapTapListener(this);

		mRunLogDetailAdapter = new RunLogDetailAdapter(getActivity());
		// The adapter is filled before it is attached to the list, so the list's first draw
		// already shows every row.
		populateArrayAdapterList();
		
		mEventsListView.setAdapter(mRunLogDetailAdapter);

		moveViewToTopOfList();
		
		return view;
	}

	/**
	 * The map item cleans up its own view before the fragment's view is torn down.
	 */
	@Override
	public void onDestroyView() {

		/*
		 * Let the map item clean up its view
		 */
		if(mMapViewItem != null){
			mMapViewItem.onDestroyView();
		}
		
		super.onDestroyView();
	}

	// make top of list visible view showing
	private void moveViewToTopOfList() {

		if (mEventsListView != null) {

			mEventsListView.clearFocus();
			mEventsListView.post(new Runnable() {

				@Override
				public void run() {
					mEventsListView.setSelection(0);
				}
			});
		}
	}

	/**
	 * Clears the adapter, then adds the heading, the map when there are positions, and the events
	 * in the order the record returns them, before notifying once. The database helper is released
	 * in a finally block, so the acquire and release stay paired even if the query throws. The map
	 * item is always built, so onDestroyView can clean it up even when it was never added.
	 */
	private void populateArrayAdapterList() {

		// heading, map and all the events related to this run
		mRunLogDetailAdapter.clear();
		mRunLogDetailAdapter.add(new RunlogDetailHeading(mRunStatistics,
				getActivity(), mRunLogDetailAdapter));

		// add maps position
        DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        try {
            mGpsPositions = GPSPosition.getPositionsForRunRecord(mRunStatistics.getRunRecord(), helper);
        } finally {
            OpenHelperManager.releaseHelper();
        }

		mMapViewItem = new RunlogDetailMap(getActivity(), mRunLogDetailAdapter, mGpsPositions, MapHelper.readyToGo(getActivity()));
		if((mGpsPositions != null) && (mGpsPositions.size() > 0)){
			mRunLogDetailAdapter.add(mMapViewItem);
			// The event list is set as the map's touch listener. The list holds this fragment as
			// its map tap listener, so onMapTap is reached through the list.
			mMapViewItem.setMapTouchListener(mEventsListView);
		}
		
		
		
		for (Event event : mRunStatistics.getRunRecord().getEvents()) {
			mRunLogDetailAdapter.add(new RunlogDetailEvent(event, getActivity(), mRunLogDetailAdapter));
		}

		mRunLogDetailAdapter.notifyDataSetChanged();
	}

	public void onBackButtonPressed() {
		
		super.getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.RUN_LOGS_LIST);
	}

	/**
	 * Builds a fresh map fragment and gives it this screen's GPS positions directly rather than
	 * through the bundle. It is registered with the activity before the screen switch. The run id
	 * in the bundle lets the map screen's back button reopen this run.
	 */
	@Override
	public void onMapTap() {

	    mInteractiveMapFragment = new RunLogDetailMapFragment();
		
	    mInteractiveMapFragment.setGpsPositions(mGpsPositions);
	    
		
	    /**
	     * Set the fragment as the current fragment and let the UI know about it
	     */
	    getZombiesRun().setRunlogDetailMapFragment(mInteractiveMapFragment);
		

    	/*
    	 * Now pass the id of the run to view
    	 */
    	
        final Bundle bundle = new Bundle();
        bundle.putInt(RUN_RECORD_ID_KEY, mRunStatistics.getId());
    	
        
        super.getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.RUN_LOG_DETAIL_MAP, bundle);
		
	}
}
