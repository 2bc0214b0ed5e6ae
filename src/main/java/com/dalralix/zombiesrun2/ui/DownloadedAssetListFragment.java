/*
 * Lists the asset packs of every installed mission and rebuilds that list whenever a download
 * completes or the mission data changes. The rows come from MissionProvider, not from the download
 * queue. Download events only serve as a signal to re-read the missions. The fragment listens to
 * both the download manager and the mission provider from onResume until onStop. Tapping a row
 * toggles scrolling on both of its title views, and mLastScrollingRowPos tracks the single
 * scrolling row so that tapping elsewhere stops it first.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.AssetPackRowAdapter;
import com.dalralix.zombiesrun2.data.MissionDataListener;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;

import java.util.Collection;

public class DownloadedAssetListFragment extends Fragment implements
		ZombieDownloadListener, MissionDataListener, AdapterView.OnItemClickListener {

	private final static String TAG = "DownloadedAssetListFragment";
	
	private final static boolean debugLog = false;
	
	private ListView mList;
	
	private AssetPackRowAdapter mAdapter;

	/**
	 * Adapter position of the row whose titles were last started scrolling, or -1 when no row is
	 * scrolling.
	 */
	private int mLastScrollingRowPos = -1;
	
	public DownloadedAssetListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_downloaded_assets, null);


		mList = (ListView) root.findViewById(android.R.id.list);
		mList.setEmptyView(root.findViewById(android.R.id.empty));
		mAdapter = new AssetPackRowAdapter(getActivity(),
				R.layout.assetpack_row);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		populateList();
		
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both listeners are registered on resume and removed in onStop, so updates arrive only
		// while the fragment is between those two points.
		ZombieDownloadManager.addListener(this);
		MissionProvider.INSTANCE.addListener(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ZombieDownloadManager.removeListener(this);
		MissionProvider.INSTANCE.removeListener(this);
	}

	private void populateList() {
		// Clearing first lets each event rebuild the list from scratch without duplicating rows.
		mAdapter.clear();
		
		Collection<Mission> missions = MissionProvider.INSTANCE.getAllMissions().values();
		for (Mission mission : missions) {
			// Only installed missions contribute their asset pack. Row order follows the iteration
			// order of the map's values.
			if (mission.isInstalled()) {
				mAdapter.add(mission.getAssetPack());
			}
		}

	}

	@Override
	public void onDownloadProgress(Download d) {
	}

	@Override
	public void onDownloadCompleted(Download d) {
		// A finished download may have installed a mission, so the whole list is re-read from
		// MissionProvider rather than updated from the Download itself.
		populateList();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadRemoved(Download d) {
	}

	@Override
	public void onDownloadCancelling(Download d) {
	}

	@Override
	public void onDownloadError(Download d) {		
	}
	
	@Override
	public void onMissionsUpdated() {

		// Any change to mission data may change which missions are installed, so the list is
		// rebuilt in the same way.
		populateList();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadCancellationCompleted(Download d) {		
	}
	
	

	
	/* for starting row scrolling */
	private boolean startRowScrolling(View rowView) {
		Log.w(TAG, "startRowScrolling()");
		boolean didStart = false;
		if (rowView != null) {
			// Each row has two ScrollingTextView titles, title and title_full, and both are
			// started together. A null row, such as one that is off screen, returns false.
			ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.title));
			title.startScrolling();
			ScrollingTextView titleFull = ((ScrollingTextView) rowView.findViewById(R.id.title_full));
			titleFull.startScrolling();
			didStart = true;
		}
		return didStart;
	}
	
	/* for stopping row scrolling */
	private boolean stopRowScrolling(View rowView) {
		Log.w(TAG, "stopRowScrolling()");
		boolean didStop = false;
		if (rowView != null) {
			ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.title));
			title.stopScrolling();
			ScrollingTextView titleFull = ((ScrollingTextView) rowView.findViewById(R.id.title_full));
			titleFull.stopScrolling();
			didStop = true;
		}
		return didStop;
	}
	
	/* for checking if a row is currently scrolling */
	private boolean isRowScrolling(View rowView) {
		boolean isScrolling = false;
		if (rowView != null) {
			ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.title));
			ScrollingTextView titleFull = ((ScrollingTextView) rowView.findViewById(R.id.title_full));
			// The row counts as scrolling if either of its two titles is scrolling, so a tap on
			// the same row stops both.
			if (title.isScrolling() || titleFull.isScrolling()) {
				isScrolling = true;
			}
		}
		return isScrolling;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// determining what action to take based on previous row touched
		
		boolean debug = false;
		
		// Example: row 1 is scrolling and row 4 is tapped, so row 1 is stopped if it is still
		// visible, row 4 starts, and the field becomes 4. Tapping row 4 again stops it and resets
		// the field to -1.
		if (mLastScrollingRowPos != position) { // IF NOT CLICKING THE SAME ROW
			if (debug)
				Log.i(TAG, "clicked a different row");
			if (mLastScrollingRowPos != -1) { // if there is a previously scrolling row, stop it
				if (debug)
					Log.i(TAG, "\t there is a previously scrolling row, so stop it");
				View lastClickedRowView = getVisibleRowViewFromPosition(mLastScrollingRowPos);
				stopRowScrolling(lastClickedRowView);
			} else {	
				if (debug)
					Log.i(TAG, "\t there is NO a previously scrolling row");
			}
			// then start the new row
			if (debug)
				Log.i(TAG, "Start new row scrolling");
			startRowScrolling(view);
			mLastScrollingRowPos = position;
		} else { // IF CLICKING THE SAME ROW, stop it if it's currently scrolling, start it if not
			if (debug)
				Log.i(TAG, "Same row touched");
			if (isRowScrolling(view)) {
				if (debug)
					Log.i(TAG, "\t is scrolling, stop");
				stopRowScrolling(view);
				mLastScrollingRowPos = -1;
			} else {
				if (debug)
					Log.i(TAG, "\t not scrolling, start");
				startRowScrolling(view);
				mLastScrollingRowPos = position;
			}
		}  
    }
	
	/* get the ListView rows in view (so we can animate a row in view when touched) */
	private View getVisibleRowViewFromPosition(int position) {
		// The position is converted to a child index relative to the first visible row. Example:
		// if positions 8 to 12 are visible, position 9 gives child 1, and positions outside that
		// range give null.
		int firstVisiblePosition = mList.getFirstVisiblePosition();
		int lastVisiblePosition = mList.getLastVisiblePosition();
		View visibleRow = null;
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			int childPosition = position - firstVisiblePosition;
			visibleRow = mList.getChildAt(childPosition);
		}
		return visibleRow;
	}


}
