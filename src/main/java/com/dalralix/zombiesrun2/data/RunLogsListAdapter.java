/*
 * Renders one row per RunStatistics in the run log list. The mission is found from the run's first
 * mission code, and its category picks the row icon and tint. The title is the run summary, the
 * subtitle is a season and episode label or the mission name, and the date is shown in short form.
 * Recycled rows are reused, but child views are looked up with findViewById on every call.
 */
package com.dalralix.zombiesrun2.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.data.missiongrouping.MissionCategoryItem;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

public class RunLogsListAdapter extends  ArrayAdapter<RunStatistics>{

	private static final String TAG = "RunLogsListAdapter";	
	Context mContext;

    private static final boolean debugLog = false;
	public RunLogsListAdapter(Activity a) {
		super(a, 0);
		mContext = a;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ImageView iv = (ImageView) workingView.findViewById(R.id.runlog_icon);
        TextView tv1 = (TextView) workingView.findViewById(R.id.runlog_title);
        TextView tv2 = (TextView) workingView.findViewById(R.id.runlog_subtitle);
        TextView tv3 = (TextView) workingView.findViewById(R.id.runlog_date);

		RunStatistics run = this.getItem(position);
        String missionCode = run.getFirstMissionCode();
        // Can be null when no mission matches the code; the subtitle branch below handles that
        // case.
        Mission mission = MissionProvider.INSTANCE.getMission(missionCode);
        final MissionCategoryItem category = MissionProvider.INSTANCE.getCategoryFromAnyMission(mission);
        Bitmap missionTypeIcon = null;
        if (category != null) {
            String categoryIdentifier = category.getIdentifier();
            // The asset path comes from the category identifier, so identifier "abc" loads
            // "icons/icon_abc.png"; a run with no category gets icons/icon_5k.png.
            missionTypeIcon = BitmapHelper.getBitmapForAssetPath("icons/icon_"
                    + categoryIdentifier + ".png", mContext);
        }
		else
        {
            missionTypeIcon = BitmapHelper.getBitmapForAssetPath("icons/icon_5k.png", mContext);
        }
        iv.setImageBitmap(missionTypeIcon);
        // Color.parseColor takes strings such as "#FF0000" and throws IllegalArgumentException on
        // a malformed value. Both branches set a filter so a recycled row never keeps an old tint.
        if (category != null && category.getIconPreferredTintColor() != null)
        {
            iv.setColorFilter(Color.parseColor(category.getIconPreferredTintColor()));
        }
        else
        {
            iv.setColorFilter(mContext.getResources().getColor(R.color.background_dark));
        }

        tv1.setText(run.getSummary(mContext));

		if (mission != null) {
			// Season missions (types 0, 5 and 7) get a season and episode prefix
			int missionType = mission.getMissionType();
			// Classic maps to S1, Z2 to S2 and Z3 to S3. For example, a Z2 mission with shortcode
			// "4" named "Pursuit" becomes "S2 E4: Pursuit".
			if (missionType == Mission.TYPE_CLASSIC || missionType == Mission.TYPE_Z2 || missionType == Mission.TYPE_Z3) {
                String seasonCode = "S";
                if (missionType == Mission.TYPE_CLASSIC){
                    seasonCode += "1 E";
                }
                else if (missionType == Mission.TYPE_Z2){
                    seasonCode += "2 E";
                }
                else{
                    seasonCode += "3 E";
                }
                String missionShortCode = seasonCode+mission.getShortcode();
                tv2.setText(missionShortCode + ": " + mission.getName());
			}
			else {
				// Otherwise use the mission name only
                tv2.setText(mission.getName());
			}

		}
		else {
			// A dash is shown when the run's mission code matched no mission.
			tv2.setText("-");
		}
		
		// Uses the formatter shared through the main activity, formatting the time the run
		// started.
		tv3.setText(ZombiesRunMainActivity.getFormatter().formatDateShortForm(run.getRunStarted()));
		
		return workingView;
	}
	
	private View getWorkingView(View reusableView) {
		View workingView = null;
		if (reusableView == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the layout_ attributes of the row's root view.
			workingView = inflater.inflate(R.layout.runlogs_row, null);
		}
		else {
			workingView = reusableView;
		}
		return workingView;
	}



}
