/*
 * Shows the download manager's queue as a list and keeps each row's status current as download
 * events arrive. When the view is created, it removes completed and cancelled downloads from the
 * manager, fills the adapter with the remaining queue, and registers itself as a download listener
 * until the view is destroyed. Most callbacks only ask the adapter to redraw. A removal also drops
 * the download from the adapter. Tapping a row toggles scrolling of its title, and
 * mLastScrollingRowPos tracks the single scrolling row so that a tap elsewhere stops it first.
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
import com.dalralix.zombiesrun2.data.DownloadRowAdapter;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.download.ZombieDownloadListener;
import com.dalralix.zombiesrun2.download.ZombieDownloadManager;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;

import java.util.List;

public class DownloadListFragment extends Fragment implements
		ZombieDownloadListener, AdapterView.OnItemClickListener {

	private final static String TAG = "DownloadListFragment";
	private final static boolean debugLog = false;
	
	private ListView mList;

	private DownloadRowAdapter mDownloadRowAdapter;
	

	/**
	 * Adapter position of the row whose title was last started scrolling, or -1 when no row is
	 * scrolling.
	 */
	private int mLastScrollingRowPos = -1;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_downloads, null);

		mList = (ListView) root.findViewById(android.R.id.list);
		mList.setEmptyView(root.findViewById(android.R.id.empty));
		mDownloadRowAdapter = new DownloadRowAdapter(getActivity(),
				R.layout.download_row);
		mList.setAdapter(mDownloadRowAdapter);
		mList.setOnItemClickListener(this);
		// The list is filled before the listener is registered, so any callback that arrives
		// afterwards finds an adapter that already holds the queue.
		populateList();

		ZombieDownloadManager.addListener(this); 

		return root;
	}

	@Override
	public void onDestroyView() {
		// Unregistering here matches the registration in onCreateView, so download events stop
		// reaching this fragment once its list view is gone.
		ZombieDownloadManager.removeListener(this);
		super.onDestroyView();
	}

	private void populateList() {
		// Finished and cancelled entries are pruned from the manager before the queue is read, so
		// they do not appear as rows. Clearing the adapter first keeps a repeated call from adding
		// every download twice.
		ZombieDownloadManager.removeAllCompleteAndCancelledDownloads();
		mDownloadRowAdapter.clear();

		List<Download> downloads = ZombieDownloadManager.getDownloadQueue();
		for (Download download : downloads) {
			mDownloadRowAdapter.add(download);
		}
	}

	@Override
	public void onDownloadProgress(Download d) {
		// A download that has no row needs no redraw, so progress events for other downloads
		// return here.
		if (mDownloadRowAdapter.getPosition(d) == -1) {
			// nothing to do
			return;
		}
		
		if (mDownloadRowAdapter != null) {
			mDownloadRowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadCompleted(Download d) {
		// Only downloads that have a row trigger a redraw, which changes that row's shown state
		// from downloading to complete.
		if (mDownloadRowAdapter != null && mDownloadRowAdapter.getPosition(d) != -1) {
			Log.i(TAG, "Download completed, refresh download rows (change from Downloading to Complete)");
			mDownloadRowAdapter.notifyDataSetChanged();
		}	
	    
	}

	@Override
	public void onDownloadRemoved(Download d) {
		if (mDownloadRowAdapter != null) {
			// The manager has already dropped this download, but the adapter may still hold it, so
			// its row is removed. The list is then redrawn whether or not a row was removed.
			if (mDownloadRowAdapter.getPosition(d) != -1) {
				Log.i(TAG, "Download removed from ZR1DownloadManager, but still in DownloadRowAdapter... remove and refresh");
				mDownloadRowAdapter.remove(d);			
			}
			mDownloadRowAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadCancelling(Download d) {
	}

	@Override
	public void onDownloadCancellationCompleted(Download d) {
		//update the status row
		if (mDownloadRowAdapter != null) {
			mDownloadRowAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDownloadError(Download d) {
		//update the status row
		if (mDownloadRowAdapter != null) {			
			mDownloadRowAdapter.notifyDataSetChanged();
		}
	}
	

	
	/* for starting row scrolling */
    private boolean startRowScrolling(View rowView) {
    	Log.w(TAG, "startRowScrolling()");
    	boolean didStart = false;
    	if (rowView != null) {
    		// The cast requires the row layout's download_item_title to be a ScrollingTextView. A
    		// null row, such as one that has scrolled off screen, returns false and nothing
    		// changes.
    		ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.download_item_title));
    		title.startScrolling();
    		didStart = true;
    	}
    	return didStart;
    }
    
    /* for stopping row scrolling */
    private boolean stopRowScrolling(View rowView) {
    	Log.w(TAG, "stopRowScrolling()");
    	boolean didStop = false;
    	if (rowView != null) {
    		ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.download_item_title));
    		title.stopScrolling();
    		didStop = true;
    	}
    	return didStop;
    }
    
    /* for checking if a row is currently scrolling */
    private boolean isRowScrolling(View rowView) {
    	boolean isScrolling = false;
    	if (rowView != null) {
	    	ScrollingTextView title = ((ScrollingTextView) rowView.findViewById(R.id.download_item_title));
	    	isScrolling = title.isScrolling();
    	}
    	return isScrolling;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // determining what action to take based on previous row touched
	
    	boolean debug = false;
    	
    	// Example: row 2 is scrolling and row 5 is tapped, so row 2 is stopped, row 5 starts, and
    	// the field becomes 5. Tapping row 5 again finds it scrolling, stops it, and resets the
    	// field to -1.
    	if (mLastScrollingRowPos != position) { // IF NOT CLICKING THE SAME ROW
    		if (debug)
    			Log.i(TAG, "clicked a different row");
    		if (mLastScrollingRowPos != -1) { // if there is a previously scrolling row, stop it
    			if (debug)
    				Log.i(TAG, "\t there is a previously scrolling row, so stop it");
    			// If the earlier row is no longer on screen, this returns null and the stop call
    			// does nothing.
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
    
    /* get the ListView row for a position, or null if it isn't visible */
    private View getVisibleRowViewFromPosition(int position) {
    	// The ListView's children cover only the visible rows, so an adapter position maps to a
    	// child index by subtracting the first visible position. Example: if positions 10 to 15
    	// are visible, position 12 gives child 2, and position 3 gives null.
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
