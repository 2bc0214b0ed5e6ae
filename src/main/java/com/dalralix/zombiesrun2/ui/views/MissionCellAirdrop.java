/*
 * Builds the airdrop mission row. Each call inflates a fresh row, colours the status by mission
 * progress, and fills in the shortcode, the upper-cased name and a fixed summary. Once a target
 * latitude is stored in the default shared preferences, the airdrop selector shows the
 * origin-to-target distance. The state styling is overridden so that in-progress and not-started
 * rows show a location icon until a target is stored. The selector always forwards its clicks to
 * the adapter's mission list fragment.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.game.managers.mission.AirdropMissionManager;

import java.util.Locale;

public class MissionCellAirdrop extends MissionCell {

	/**
	 * These fields hide the same-named fields of MissionCell, and the constructor sets both copies
	 * to the same context and adapter.
	 */
	Context mContext;
	MissionRowAdapter mMissionRowAdapter;
	SharedPreferences mSharedPreferences;
	
	public MissionCellAirdrop(Context context, MissionRowAdapter missionRowAdapter) {
		super(context, missionRowAdapter);
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mMissionRowAdapter = missionRowAdapter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);
		
		// convertView is ignored and a new row is inflated each time, so getViewHolder always
		// finds an untagged view and builds a new holder.
		View workingView = inflater.inflate(R.layout.zr3_mission_row_airdrop, null);
		
		ViewHolder vh = getViewHolder(workingView);
				
		MissionRowData mrd = mMissionRowAdapter.getItem(position);
		Mission mission = mrd.getMission();
		MissionRecord.MissionProgress missionProgress = mrd.getProgress();
		
		// COMPLETED and IN_PROGRESS each get their own colour, and any other progress gets the
		// "other" colour.
		if ( missionProgress == MissionRecord.MissionProgress.COMPLETED ) {
			vh.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_complete));
		} else if ( missionProgress == MissionRecord.MissionProgress.IN_PROGRESS ) {
			vh.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_progress));
		} else {
			vh.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_other));
		}
		
		vh.statusView.setText(mission.getShortcode());
		
		// The name is upper-cased using the device's default locale.
		vh.titleView.setText(mission.getName().toUpperCase(Locale.getDefault()));
		
		vh.descriptionView.setText(getResources().getString(R.string.summary_mission_airdrop));
		
		if ( isLocationSet() ) {
			// A missing coordinate reads as 0. The preference keys are used exactly as written.
			LatLng origin = new LatLng(mSharedPreferences.getFloat("aidrop_origin_lat", 0), mSharedPreferences.getFloat("airdrop_origin_lon", 0));
			LatLng target = new LatLng(mSharedPreferences.getFloat("aidrop_target_lat", 0), mSharedPreferences.getFloat("airdrop_target_lon", 0));
			double distance = AirdropMissionManager.distanceBetweenPoints(origin, target);
			String units = mSharedPreferences.getString("distanceUnits", "kilometres");
			// The distance is divided by 1000 before formatting, so 2500 shows as 2.5, followed by
			// the stored units string, which defaults to "kilometres".
			String text = String.format(getResources().getString(R.string.airdrop_location_set), distance / 1000.0, units);
			vh.airdropButton.setText(text);
		}
		
		// The selector's listener is set whether or not a location is stored.
		vh.airdropButton.setOnClickListener(mMissionRowAdapter.getMissionListFragment());
		
		// This runs last, so the unpurchased status colour replaces the progress colour set above.
		adjustRowViewByMissionState(mrd, vh, position);
		
		return workingView;
	}
	
	private boolean isLocationSet() {
		// -100 lies outside the valid latitude range of -90 to 90, so any stored real latitude
		// counts as set.
		return mSharedPreferences.getFloat("aidrop_target_lat", -100) != -100;
	}

	@Override
	protected void adjustRowViewByMissionState(MissionRowData mrd, ViewHolder vh, int position) {

		MissionRowData.MissionState missionState = mrd.getMissionState();

		if ( missionState == MissionRowData.MissionState.NOT_PURCHASED ) {
			unpurchasedTextColouration(vh);
			// Unlike the base version, there is no null check here, so the airdrop layout must
			// contain a status view.
			vh.statusView.setBackgroundColor(getResources().getColor(R.color.mission_status_unpurchased));
		}

		if ( vh.buttonView != null ) {

			vh.buttonView.setColorFilter(getResources().getColor(R.color.main_red));

			switch( missionState ) {

			case NOT_PURCHASED:
				vh.buttonView.setImageResource(R.drawable.mission_purchase);
				break;
			case NOT_DOWNLOADED:
				vh.buttonView.setImageResource(R.drawable.mission_download);
				break;
			case DOWNLOADING:
				int progress = mrd.getDownloadProgress();
				vh.progressBarView.setVisibility(View.VISIBLE);
				vh.progressBarView.setProgress(progress);
				vh.buttonView.setImageResource(R.drawable.mission_cancel);
				vh.buttonView.setOnClickListener(mMissionRowAdapter.getMissionListFragment());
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
				// In-progress rows keep their click listener either way; the icon is replay once a
				// target is stored and a location marker before that.
				if ( isLocationSet() ) {
					vh.buttonView.setImageResource(R.drawable.mission_replay);
				} else {
					vh.buttonView.setImageResource(R.drawable.mission_location);
				}
				vh.buttonView.setOnClickListener(mMissionRowAdapter.getMissionListFragment());
				vh.buttonView.setTag(position);
				break;
			case NOT_STARTED:
				// Not-started rows get no click listener here, only the play or location icon.
				if ( isLocationSet() ) {
					vh.buttonView.setImageResource(R.drawable.mission_play);
				} else {
					vh.buttonView.setImageResource(R.drawable.mission_location);	
				}
				break;
			default:
				// do nothing
			}
		}

	}
	
	/**
	 * Reuses a ViewHolder cached in the view's tag; otherwise it looks up the children once and
	 * stores the new holder in the tag.
	 */
	private ViewHolder getViewHolder(View workingView) {
		
		Object tag = workingView.getTag();
		
		ViewHolder vh;
		
		if ( tag != null && tag instanceof ViewHolder ) {
			
			vh = (ViewHolder)tag;
			
		} else {
		
			vh = new ViewHolder();
			
			vh.titleView = (TextView)workingView.findViewById(R.id.mission_row_title);
			vh.descriptionView = (TextView)workingView.findViewById(R.id.mission_row_description);
			vh.statusView = (TextView)workingView.findViewById(R.id.mission_row_status);
			vh.buttonView = (ImageView)workingView.findViewById(R.id.mission_row_action_button);
			vh.progressBarView = (ProgressBar)workingView.findViewById(R.id.mission_row_download_progress);
			
			vh.airdropButton = (TextView)workingView.findViewById(R.id.mission_row_airdrop_selector);
			
			workingView.setTag(vh);
		}

		return vh;
	}

}
