/*
 * Shows the codex menu as a list with two category rows, artefacts and supplies, each built from a
 * codex entry collection looked up by a statistics event key. onCreateView loads both categories
 * and fills the adapter. If the ZombieLink service is still fetching, it also shows a sync note
 * and registers for activity reports. The first report handled after that hides the note, rebuilds
 * both categories and replaces the adapter's contents, so the list picks up freshly synced
 * entries. onStop unregisters, onStart resumes listening only while the note is set, and tapping a
 * row switches the main activity's screen by category type.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.CodexCategory;
import com.dalralix.zombiesrun2.data.CodexCategoryAdapter;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.ActivityReportListener;
import com.dalralix.zombiesrun2.zombielink.ZombieLinkService;

public class CodexFragment extends ZombiesRunMenuFragment implements AdapterView.OnItemClickListener, ActivityReportListener {

	private static final String TAG = "CodexFragment";
	private static final boolean DLOG = false;
	ListView mCategoryListView;
	private CodexCategoryAdapter mAdapter;
	private TextView mNoteView;
	private ZombieLinkService mZLService;
	private CodexCategory mArtefactCategory;
	private CodexCategory mSupplyCategory;

	/**
	 * Tags each CodexCategory so onItemClick can choose a target screen without relying on row
	 * position; CodexSupplyListFragment uses SUPPLY too.
	 */
	public enum EntryType {
		ARTEFACT, SUPPLY
	}

	public CodexFragment() {

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onStart() {
		super.onStart();
		sendAppTrackerUpdate(TAG);

		// A sync note still showing means no report has been handled yet.
		if (mNoteView != null) {
			// mZLService is assigned in onCreateView, which runs before onStart, so it is set
			// whenever mNoteView is.
			getZombiesRun().resumeActivityReportListener(this, mZLService);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		setupActionBar();
		// Inflated with a null root, so the layout is not attached to or measured against the
		// container here.
		View contentView = inflater.inflate(R.layout.fragment_codex, null);
		mCategoryListView = (ListView) contentView.findViewById(R.id.codex_category_list);

		//
		// Load categories
		//
		loadCategories();

		//
		// Check zombielink state
		//
		mZLService = getZombiesRun().getZombieLinkService();
		ZombieLinkService.ZombieLinkState zlState = mZLService.getState();

		// Only FETCHING triggers the note and listener; in any other state the categories loaded
		// above are shown as final.
		if (zlState == ZombieLinkService.ZombieLinkState.FETCHING) {
			getZombiesRun().addActivityReportListener(this);
			mNoteView = (TextView) contentView.findViewById(R.id.codex_sync_notification);
			mNoteView.setVisibility(View.VISIBLE);
		}

		//
		// Build list of categories
		//
		mAdapter = new CodexCategoryAdapter(getZombiesRun());

		// Add order fixes row order, artefacts at row 0 and supplies at row 1, but clicks read the
		// type from the item rather than the row.
		mAdapter.add(mArtefactCategory);
		mAdapter.add(mSupplyCategory);

		mAdapter.notifyDataSetChanged();
		mCategoryListView.setAdapter(mAdapter);
		mCategoryListView.setOnItemClickListener(this);

		return contentView;
	}

	/**
	 * Reassigns both category fields but does not touch the adapter, so any caller after setup
	 * must clear and re-add the rows itself.
	 */
	private void loadCategories() {
		CodexEntryCollection artefactColl = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedArtefact");
		mArtefactCategory = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_artefacts), getResources().getString(R.string.codex_artefacts_flavour), artefactColl, EntryType.ARTEFACT);

		CodexEntryCollection supplyColl = getZombiesRun().getCodexEntryCollection("StatisticsEventTypeCollectedItem");
		mSupplyCategory = getZombiesRun().getCodexCategory(getResources().getString(R.string.codex_supplies), getResources().getString(R.string.codex_supplies_flavour), supplyColl, EntryType.SUPPLY);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(getResources().getText(R.string.menu_codex));
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.removeAllTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// No header views are added to the list, so the clicked position is the adapter index.
		CodexCategory codexCat = mAdapter.getItem(pos);

		// No default branch, so a type outside these two cases changes no screen.
		switch (codexCat.getType()) {
		case ARTEFACT:
			getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.CODEX_AREFACTS);
			break;

		case SUPPLY:
			getZombiesRun().setCurrentScreen(ZombiesRunMainActivity.screenID.CODEX_SUPPLIES);
			break;
		}
	}

	@Override
	public void onStop() {
		// No report is handled while the screen is stopped; onStart listens again or reloads
		// the categories.
		getZombiesRun().removeActivityReportListener(this);

		super.onStop();
	}

	@Override
	public void onActivityReportChanged(ActivityReport activityReport) {
		// Unregistering first means each registration handles at most one report.
		getZombiesRun().removeActivityReportListener(this);

		// Does nothing if no fetch was in progress or a report was already handled, since
		// mNoteView is null in both cases.
		if (mNoteView != null) {
			mNoteView.setVisibility(View.GONE);
			mNoteView = null;
			loadCategories();
			// Clearing before re-adding keeps two rows; without it, a refresh would leave four
			// rows, with stale and new categories side by side.
			mAdapter.clear();
			mAdapter.add(mArtefactCategory);
			mAdapter.add(mSupplyCategory);
			mAdapter.notifyDataSetChanged();
		}
	}
}
