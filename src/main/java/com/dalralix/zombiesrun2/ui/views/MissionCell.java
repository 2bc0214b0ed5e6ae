/*
 * Base class for mission list rows. Subclasses build the row view for each adapter position, and
 * this class then styles it by the row's mission state. adjustRowViewByMissionState greys the text
 * of unpurchased missions, tints the action button red and picks its icon per state. Only
 * downloading and in-progress rows get a click listener, which is the adapter's mission list
 * fragment, with the position as the tag. ViewHolder caches child views, and some may be null when
 * a row layout lacks them.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;

public abstract class MissionCell extends View {

	protected static final String TAG = "MissionCell";
	protected static final boolean DEBUG = false;
	
	Context mContext;
	MissionRowAdapter mMissionRowAdapter;
	
	public MissionCell(Context context, MissionRowAdapter mra) {
		super(context);
		mContext = context;
		mMissionRowAdapter = mra;
	}
	
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	protected void adjustRowViewByMissionState(MissionRowData mrd, ViewHolder vh, int position) {

		MissionRowData.MissionState missionState = mrd.getMissionState();

		// Radio rows have no status or description view, supply rows no status view.
		if ( missionState == MissionRowData.MissionState.NOT_PURCHASED ) {
			unpurchasedTextColouration(vh);
			if ( vh.statusView != null ) vh.statusView.setBackgroundColor(getResources().getColor(R.color.mission_status_unpurchased));
		}

		// Without an action button, no icon, tint or listener is set.
		if ( vh.buttonView != null ) {

			// The red tint is applied before the switch, so UNINSTALLED can replace it with the
			// disabled colour.
			vh.buttonView.setColorFilter(getResources().getColor(R.color.main_red));

			switch( missionState ) {

			case NOT_PURCHASED:
				vh.buttonView.setImageResource(R.drawable.mission_purchase);
				break;
			case NOT_DOWNLOADED:
				vh.buttonView.setImageResource(R.drawable.mission_download);
				break;
			case DOWNLOADING:
				// The DOWNLOADING case requires a progress bar in the holder, because
				// progressBarView is used without a null check.
				int progress = mrd.getDownloadProgress();
				vh.progressBarView.setVisibility(View.VISIBLE);
				vh.progressBarView.setProgress(progress);
				vh.buttonView.setImageResource(R.drawable.mission_cancel);
				vh.buttonView.setOnClickListener(mMissionRowAdapter.getMissionListFragment());
				// The position tag lets the shared fragment listener tell which row's button was
				// tapped.
				vh.buttonView.setTag(position);
				break;
			case UNINSTALLED:
				vh.buttonView.setColorFilter(getResources().getColor(R.color.colour_text_disabled));
				vh.buttonView.setImageResource(R.drawable.mission_download);
				break;
			case UPDATE:
				vh.buttonView.setImageResource(R.drawable.mission_update);
				break;
			case FINISHED:
				vh.buttonView.setImageResource(R.drawable.mission_play);
				break;
			case IN_PROGRESS:
				vh.buttonView.setImageResource(R.drawable.mission_replay);
				vh.buttonView.setOnClickListener(mMissionRowAdapter.getMissionListFragment());
				vh.buttonView.setTag(position);
				break;
			case NOT_STARTED:
				vh.buttonView.setImageResource(R.drawable.mission_play);
				break;
			default:
				// do nothing
			}
		}

	}
	
	/**
	 * Status and description may be null, but titleView must always be present.
	 */
	protected void unpurchasedTextColouration(ViewHolder vh) {
		if ( vh.statusView != null ) vh.statusView.setTextColor(getResources().getColor(R.color.colour_text_detail));
		vh.titleView.setTextColor(getResources().getColor(R.color.colour_text_disabled));
		if ( vh.descriptionView != null ) vh.descriptionView.setTextColor(getResources().getColor(R.color.colour_text_disabled));
	}
	
	/**
	 * Holds the child views found once per row, so later passes skip findViewById.
	 */
	protected static class ViewHolder {
		
		public TextView titleView;
		public TextView codeView;
		public TextView descriptionView;
		public TextView statusView;
		public ImageView thumbnailView;
		public ImageView buttonView;
		public ProgressBar progressBarView;
		public TextView airdropButton;
		public ProgressBar missionProgressBarView;
		
	}
	
}
