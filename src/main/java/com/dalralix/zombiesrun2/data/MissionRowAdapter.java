package com.dalralix.zombiesrun2.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.DatabaseHelper;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun1.orm.models.Player;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.billing.BillingManager;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionListItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.ui.PlainMissionListFragment;
import com.dalralix.zombiesrun2.ui.views.MissionCell;
import com.dalralix.zombiesrun2.ui.views.MissionCellComingSoon;
import com.dalralix.zombiesrun2.ui.views.MissionCellHeaderImage;
import com.dalralix.zombiesrun2.ui.views.MissionCellRace;
import com.dalralix.zombiesrun2.ui.views.MissionCellRadio;
import com.dalralix.zombiesrun2.ui.views.MissionCellStory;
import com.dalralix.zombiesrun2.ui.views.MissionCellSupply;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

import java.util.ArrayList;

/**
 * Fills rows from a MissionListItem. When a header image loads, position 0 is an empty spacer row
 * drawn by the header cell. An empty list adds one coming-soon row. Every other row is drawn by
 * the cell chosen for the list identifier.
 */
public class MissionRowAdapter extends ArrayAdapter<MissionRowData> {
	// component tags
	static final private String TAG = "MissionRowAdapter";

	// debug log switches
	static final private boolean DLOG = false;
	static final private boolean DLOG_PREREQS = false;

	// context
	private Context mContext;

	// mission list id for which the mission row is currently configured
	private String mIdentifier;

	// mission cell used to present mission view
	private MissionCell mMissionRowItem;

	// header/footer cells
	private MissionCell mHeaderCell = null;
	private MissionCell mComingSoonCell = null;

	// fragment with associated mission list
	private PlainMissionListFragment mMissionListFragment;

	// caption presented as header at top of mission list
	private String mCaption;

	// location of shared graphics resources
	private final String mResourceRoute = "shared/Graphics/Missions/Lists/Banners/";

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public MissionRowAdapter(Context context, PlainMissionListFragment missionListFragment, String identifier, String caption) {
		// The resource id 0 is never inflated; row views come from the MissionCell objects.
		super(context, 0);

		// store context
		mContext = context;

		// store link to fragment
		mMissionListFragment = missionListFragment;

		// store caption
		mCaption = caption;

		// assign mission row item based on identifier
		assignMissionRowItem(identifier, mCaption);
	}

	public PlainMissionListFragment getMissionListFragment() {
		return mMissionListFragment;
	}

	// map between identifier and mission (row presentation)
	public void assignMissionRowItem(String identifier, String caption) {
		if (DLOG)
			Log.i(TAG, "assignMissionRowItem() for " + identifier);

		// store identifier
		this.mIdentifier = identifier;

		// The three season lists and any unrecognised identifier all use the story cell.
		if (identifier.equals("season1") || identifier.equals("season2") || identifier.equals("season3")) {
			if (DLOG)
				Log.i(TAG, "setting row resource to STORY");
			mMissionRowItem = new MissionCellStory(mContext, this);
		}
		else if (identifier.equals("supply")) {
			if (DLOG)
				Log.i(TAG, "setting row resource to SUPPLY");
			mMissionRowItem = new MissionCellSupply(mContext, this);
		}
		else if (identifier.equals("race")) {
			if (DLOG)
				Log.i(TAG, "setting row resource to RACE");
			mMissionRowItem = new MissionCellRace(mContext, this);
		}
		else if (identifier.equals("radio")) {
			if (DLOG)
				Log.i(TAG, "setting row resource to RADIO");
			mMissionRowItem = new MissionCellRadio(mContext, this);
		}
		else {
			if (DLOG)
				Log.w(TAG, "setting row identifier not recognised; setting to default");
			mMissionRowItem = new MissionCellStory(mContext, this);
		}

		// create bitmap associated with header
		final String headerImageResource = this.mResourceRoute + identifier + "@2x.png";
		if (DLOG)
			Log.i(TAG, "resource path "+headerImageResource);
		Bitmap headerImageBitmap;
		
		// Any failure to load the image is treated as no header, which means no spacer row is
		// added.
		try {
			headerImageBitmap = BitmapHelper.getBitmapForAssetPath(headerImageResource, mContext);
		} catch(Exception pathEx) {
			if (DLOG)
				Log.i(TAG, "resource cannot be loaded");
			headerImageBitmap = null;
		}

		// set header image
		if (headerImageBitmap != null) {
			mHeaderCell = new MissionCellHeaderImage(mContext, this, headerImageBitmap, caption);
		}
		else {
			Log.w(TAG, "image not found: " + headerImageResource);
			mHeaderCell = null;
		}
	}

	/**
	 * Set mission list
	 * 
	 * @param missionList
	 */
	public void setMissionList(MissionListItem missionList, String caption) {
		// debug
		if (DLOG)
			Log.i(TAG, "setMissionList() " + missionList.getTitle() + ", num missions " + missionList.getMissions().size());

		// if the fragment is not attached to an activity then there is nothing to process
		if (mMissionListFragment.getActivity() == null) {
			// Returns before clear(), so the rows from an earlier list stay in place.
			if (DLOG)
				Log.e(TAG, "Not attached to activity");
			return;
		}

		// clear mission list
		clear();

		// store caption
		mCaption = caption;

		// assign mission row item based on identifier
		assignMissionRowItem(missionList.getIdentifier(), mCaption);

		// get copy of billing manager
		final BillingManager bm = ZombiesRunMainActivity.getBillingManager();

		// get database helper reference
		final DatabaseHelper helper = ((ZombiesRunMainActivity) mMissionListFragment.getActivity()).getDatabaseHelper();

		// get player
		final Player player = helper.getCurrentPlayer(mContext);

		// determine whether this mission list is purchased from billing manager
		final boolean canPlayMissionList = bm.canPlayMissionList(missionList);

		// create and add mission row data item for header image if present
		if (mHeaderCell != null) {
			// A spacer with no mission, so getMissionFromItem(0) returns null. getView renders
			// position 0 with the header cell.
			final MissionRowData headingSpacer = new MissionRowData();
			add(headingSpacer);
		}

		// presence of mission(s) in mission list
		if (missionList.getMissions().size() == 0) {
			// create header view
			final MissionCellComingSoon comingSoonCell = new MissionCellComingSoon(mContext, this);

			// get placeholder message if present
			final String placeholderMessage = missionList.getEmptyListPlaceholder();

			if (placeholderMessage != null) {
				comingSoonCell.setMessage(placeholderMessage);
			} else {
				comingSoonCell.setMessage((String) mContext.getText(R.string.coming_soon_message));
			}

			mComingSoonCell = comingSoonCell;

			// create mission row data item for empty list
			final MissionRowData comingSoonSpacing = new MissionRowData();
			add(comingSoonSpacing);
		}
		else {
			// Dropped so that position 1 is rendered as a mission again.
			if (mComingSoonCell != null) {
				mComingSoonCell = null;
			}

			for (Mission mission : missionList.getMissions()) {
				// create item including mission data
				final MissionRowData rowData = new MissionRowData(mission);

				// set progress (requires connection to player)
				MissionRecord.MissionProgress progress = MissionRecord.getMostRecentProgress(player, rowData.getMission().getCode(), helper);

				// TEST - check mission pre-requisite status
				if (DLOG_PREREQS) {
					final ArrayList<String> failedPrereqs = mission.hasPassedPrerequisities(player, helper);
					Log.w(TAG, "Passed pre reqs ? " + failedPrereqs.isEmpty());
				}

				// set purchased status
				rowData.setPurchased(canPlayMissionList || mission.isFree());

				// set progress
				rowData.setProgress(progress);

				// add item to adapter
				add(rowData);
			}
		}
	}

	/**
	 * Get view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// test if has header and caters for it
		return ((position == 0) && (mHeaderCell != null)) ? mHeaderCell.getView(position, convertView, parent) :
			   ((position == ((mHeaderCell != null) ? 1 : 0)) && (mComingSoonCell != null)) ? mComingSoonCell.getView(position, convertView, parent) : 
			   mMissionRowItem.getView(position, convertView, parent);
	}

	/**
	 * Get mission row data
	 * 
	 * @param position
	 *            Position of item within mission list
	 */
	public MissionRowData getRowDataFromItem(int position) {
		// test if position is within range
		final MissionRowData rowData = (position < 0) ? null : getItem(position);
		// Negative positions give null. Positions at or beyond getCount() go to getItem, which
		// throws.
		return rowData;
	}

	/**
	 * Get mission
	 * 
	 * @param position
	 *            Position of item within mission list
	 */
	public Mission getMissionFromItem(int position) {
		// Returns null for spacer rows.
		final MissionRowData rowData = getItem(position);
		return rowData.getMission();
	}

	/**
	 * Get the position of a mission based on a provided mission code. This method loops through all of the missions currently in the adapter and compares the mission code. A -1 is returned if the mission is not found.
	 * 
	 * @param missionCode
	 *            A mission code
	 * @return Position of mission in list
	 */
	public int getPositionOfMission(String missionCode) {
		if (DLOG)
			Log.d(TAG, "scanning missions to find match for " + missionCode);

		// Spacer rows are skipped by the null check. The returned index is an adapter position, so
		// it includes the header offset.
		for (int i = 0; i < getCount(); i++) {
			Mission mission = this.getMissionFromItem(i);

			if (mission != null) {
				if (DLOG)
					Log.d(TAG, "\t" + getMissionFromItem(i).getCode());

				// is this match our mission?
				if (getMissionFromItem(i).getCode().equals(missionCode)) {
					return i;
				}
			}
		}

		if (DLOG)
			Log.w(TAG, "mission " + missionCode + " not found in mission list");
		return -1;
	}

	/**
	 * Get mission state
	 * 
	 * @param position
	 *            Position of item within mission list
	 */
	public MissionRowData.MissionState getMissionStateFromItem(int position) {
		// For a spacer row this reports NOT_PURCHASED, because the spacer's purchased flag is
		// never set.
		final MissionRowData rowData = getItem(position);
		return rowData.getMissionState();
	}

	/**
	 * Get last played scene code for mission specified by position
	 * 
	 * @param position
	 *            Position of mission in list
	 * @return Last played scene code
	 */
	public String getLastPlayedSceneCode(int position) {
		// get code for mission
		final Mission mission = getMissionFromItem(position);

		// get last played scene code
		return getLastPlayedSceneCode(mission.getCode());
	}

	/**
	 * Get last played scene code for mission identified by missionCode
	 * 
	 * @param missionCode
	 *            Mission code
	 * @return Last played scene code
	 */
	public String getLastPlayedSceneCode(String missionCode) {
		// Needs the fragment's settings bar to exist.
		return mMissionListFragment.getSettingsBar().getLastPlayedSceneCode(missionCode);
	}

	/**
	 * Get activity associated with adapter
	 * 
	 * @return Activity
	 */
	public Activity getActivity() {
		// Returns null while the fragment is detached.
		return mMissionListFragment.getActivity();
	}

	/**
	 * Get identifier
	 * 
	 * @return Identifier
	 */
	public String getIdentifier() {
		return mIdentifier;
	}
}
