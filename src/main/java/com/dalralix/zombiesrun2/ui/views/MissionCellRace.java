/*
 * Builds a list row for race-style missions. Each getView inflates a new row, gets that position's
 * row data from the adapter, colours the status label by mission progress, and splits the
 * upper-cased mission name into a status word and a title. MissionCell's
 * adjustRowViewByMissionState then gets the row data, the view holder and the position so it can
 * set up the rest of the row for the mission state.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.MissionRecord;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;

import java.util.Locale;

public class MissionCellRace extends MissionCell {

    /**
     * getView reads resources through this context and row data through this adapter.
     */
    Context mContext;
    MissionRowAdapter mMissionRowAdapter;

    public MissionCellRace(Context context, MissionRowAdapter missionRowAdapter) {
        super(context, missionRowAdapter);
        mContext = context;
        mMissionRowAdapter = missionRowAdapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row, null);

        //get the view holder
        ViewHolder viewHolder = getViewHolder(workingView);

        MissionRowData missionRowData = mMissionRowAdapter.getItem(position);
        Mission mission = missionRowData.getMission();
        MissionRecord.MissionProgress missionProgress = missionRowData.getProgress();

        // COMPLETED and IN_PROGRESS each get their own status colour. Any other progress, null
        // included, gets the other colour, since these are reference comparisons.
        if (missionProgress == MissionRecord.MissionProgress.COMPLETED)
        {
            viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_complete));
        }
        else if (missionProgress == MissionRecord.MissionProgress.IN_PROGRESS)
        {
            viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_progress));
        }
        else
        {
            viewHolder.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_other));
        }

        String missionName = mission.getName();
        // The limit of 2 splits only at the first space. Example: "Mission 3 The Run" gives status
        // "MISSION" and title "3 THE RUN". The name needs at least one space for index 1 to exist.
        String statusAndTitle[] = missionName.toUpperCase(Locale.getDefault()).split(" ", 2);

        viewHolder.titleView.setText(statusAndTitle[1]);
        viewHolder.statusView.setText(statusAndTitle[0]);
        viewHolder.descriptionView.setText(mission.getSummary());

        // This runs after the text views are filled, and it uses the holder's action button and
        // download bar.
        super.adjustRowViewByMissionState(missionRowData, viewHolder, position);

        return workingView;


    }

    /**
     * A ViewHolder already stored in the view's tag is reused. Otherwise the row's child views are
     * looked up once and a new holder is stored in the tag for later calls.
     */
    private ViewHolder getViewHolder(View workingView)
    {
        ViewHolder viewHolder = null;

        //find reuse viewHolder if it's there
        Object tag = workingView.getTag();
        if((tag != null) && (tag instanceof ViewHolder)) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder();

            viewHolder.titleView = (TextView) workingView.findViewById(R.id.mission_row_title);
            viewHolder.descriptionView = (TextView) workingView.findViewById(R.id.mission_row_description);
            viewHolder.statusView = (TextView) workingView.findViewById(R.id.mission_row_status);
            viewHolder.buttonView = (ImageView) workingView.findViewById(R.id.mission_row_action_button);
            viewHolder.progressBarView = (ProgressBar) workingView.findViewById(R.id.mission_row_download_progress);

            //add the holder to the view
            workingView.setTag(viewHolder);
        }

        return viewHolder;
    }

}
