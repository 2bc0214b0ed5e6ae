package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.RunLogsListAdapter;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This fragment is essentially just the list of past runs, with an option to
 * view them.  If the user clicks on a run, they are sent to the 
 * run log detail screen.
 */

public class RunLogsListFragment extends ZombiesRunMenuFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = "RunLogsListFragment";
	private static final boolean debugLog = false;

	private ListView mRunLogListView;
	private RunLogsListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// setup action bar with standard navigation and a title
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.menu_run_logs);
		actionBar.setHomeButtonEnabled(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_runlogs, null);

		View empty = v.findViewById(android.R.id.empty);
		
		mRunLogListView = (ListView) v.findViewById(R.id.runlogs_list);
		mRunLogListView.setOnItemClickListener(this);
		// The empty view shows in place of the list whenever the adapter holds no runs.
		mRunLogListView.setEmptyView(empty);
		
		mAdapter = new RunLogsListAdapter(getActivity());
		mRunLogListView.setAdapter(mAdapter);
		 		 
		populateList();

		return v;

	}

	@Override
	public void onStart() {
		super.onStart();
		sendAppTrackerUpdate("RunLogsListFragment");
	}
	
	private void populateList() {
		// Clearing first keeps repeated calls from adding every run twice.
		mAdapter.clear();

		// Sorting a copy leaves the order of the report's own collection untouched.
		ArrayList<RunStatistics> runRecordsList = new ArrayList<RunStatistics>(getZombiesRun().getActivityReport().getRunStatistics());
		
		// Sort in descending order based on start time (youngest to oldest)
		Collections.sort(runRecordsList, new RunStatisticsComparator());
		
		mAdapter.addAll(runRecordsList);
	}

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// The adapter is filled only with RunStatistics, so the cast holds for any clicked row.
		RunStatistics runStatistics = (RunStatistics) mRunLogListView.getItemAtPosition(pos);
		Bundle bundle = new Bundle();

		bundle.putInt("runrecord_id", runStatistics.getId());

		getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.RUN_LOG_DETAIL, bundle);
	}
	
	public class RunStatisticsComparator implements Comparator<RunStatistics> {
	    public int compare(RunStatistics r0, RunStatistics r1) {
	        // Negating reverses the natural order so the latest start comes first: runs started at
	        // 9:00 and 10:00 list as 10:00, then 9:00. Equal start times still compare as 0.
	        return r0.getRunStarted().compareTo(r1.getRunStarted()) * -1;
	    }

	}
}
