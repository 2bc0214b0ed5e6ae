/*
 * Shows every codex entry of the supplies category, built from the
 * "StatisticsEventTypeCollectedItem" collection, in a list backed by SupplyListAdapter. On view
 * creation it checks the ZombieLink service; while it is fetching, a sync note is shown and the
 * fragment registers for activity reports. The first report handled hides the note, rebuilds the
 * category from the now-updated collection and passes it to the adapter through setData. onStop
 * unregisters and onStart resumes listening only while the note is still set.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.CodexCategory;
import com.dalralix.zombiesrun2.data.SupplyListAdapter;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.ActivityReportListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

public class CodexSupplyListFragment extends ZombiesRunMenuFragment implements ActivityReportListener {

	private static final String TAG = "CodexSupplyFragment";
	private static final boolean DLOG = false;
	private SupplyListAdapter mAdapter;
	private ZombieLinkService mZLService;
	private TextView mNoteView;

	public CodexSupplyListFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		setupActionBar();
		View contentView = inflater.inflate(R.layout.codex_supply, null);

		//
		// Check zombielink state
		//
		mZLService = getZombiesRun().getZombieLinkService();
		ZombieLinkService.ZombieLinkState zlState = mZLService.getState();

		// Any state other than FETCHING shows the collection as it stands now, with no note and no
		// listener.
		if (zlState == ZombieLinkService.ZombieLinkState.FETCHING) {
			getZombiesRun().addActivityReportListener(this);
			mNoteView = (TextView) contentView.findViewById(R.id.codex_sync_notification);
			mNoteView.setVisibility(View.VISIBLE);
		}

		//
		// Collection
		//
		CodexEntryCollection supplyColl = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedItem");
		// Built with the same strings, collection key and SUPPLY type as the supplies row in
		// CodexFragment.
		CodexCategory supplyCategory = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_supplies),
				getResources().getString(R.string.codex_supplies_flavour), supplyColl, CodexFragment.EntryType.SUPPLY);

		//
		// Setup listview and adapter
		//
		ListView lv = (ListView) contentView.findViewById(R.id.codex_supply_list);
		// The adapter keeps this category until a report replaces it through setData.
		mAdapter = new SupplyListAdapter(getActivity(), supplyCategory);
		lv.setAdapter(mAdapter);

		return contentView;
	}

	private void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(getResources().getText(R.string.title_supplies));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendAppTrackerUpdate(TAG);

		// A sync note still showing means no report has been handled yet.
		if (mNoteView != null) {
			// mZLService was assigned in onCreateView, which precedes onStart, so it is set
			// whenever the note is.
			getZombiesRun().resumeActivityReportListener(this, mZLService);
		}
	}

	@Override
	public void onStop() {
		getZombiesRun().removeActivityReportListener(this);

		super.onStop();
	}

	@Override
	public void onActivityReportChanged(ActivityReport activityReport) {
		// Unregistering first limits handling to one report per registration.
		getZombiesRun().removeActivityReportListener(this);

		// Null once a report has been handled or when no fetch was in progress, so later reports
		// leave the list untouched.
		if (mNoteView != null) {
			mNoteView.setVisibility(View.GONE);
			mNoteView = null;
			// The category is rebuilt from scratch rather than reused, so entries collected during
			// the sync show up.
			CodexEntryCollection supplyColl = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedItem");
			CodexCategory supplyCategory = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_supplies),
					getResources().getString(R.string.codex_supplies_flavour), supplyColl, CodexFragment.EntryType.SUPPLY);

			if (mAdapter != null) {
				mAdapter.setData(supplyCategory);
			}
		}
	}
}
