/*
 * Renders one story-mission row for a list adapter. getView inflates the row layout, finds or
 * builds a ViewHolder kept in the view's tag, and fills it from the MissionRowData at that
 * position. The status label is coloured by mission progress and shows the mission shortcode, the
 * title and summary are set, and the superclass's adjustRowViewByMissionState is applied last.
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

public class MissionCellStory extends MissionCell {
    public MissionCellStory(Context context,
            MissionRowAdapter missionRowAdapter) {
        super(context, missionRowAdapter);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not used, so the holder lookup
        // below works on the newly inflated view.
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View workingView = inflater.inflate(R.layout.zr3_mission_row, null);
        MissionCell.ViewHolder views = getViewHolder(workingView);

        MissionRowData rowData = mMissionRowAdapter.getItem(position);
        Mission mission = rowData.getMission();
        // Progress is compared by identity below, and any value other than COMPLETED or
        // IN_PROGRESS, null included, takes the mission_status_other colour.
        MissionRecord.MissionProgress progress = rowData.getProgress();

        // Display mission state.
        if (progress == MissionRecord.MissionProgress.COMPLETED){
            views.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_complete));
        } else if (progress == MissionRecord.MissionProgress.IN_PROGRESS) {
            views.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_progress));
        } else {
            views.statusView.setBackgroundColor(mContext.getResources().getColor(R.color.mission_status_other));
        }

        views.statusView.setText(mission.getShortcode());

        // The title is upper-cased with the device's default locale, so the casing rules follow
        // the user's language.
        views.titleView.setText(mission.getName().toUpperCase(Locale.getDefault()));
        views.descriptionView.setText(mission.getSummary());

        // Called after the texts are set so that anything it changes on the holder's views is not
        // overwritten by them.
        super.adjustRowViewByMissionState(rowData, views, position);

        return workingView;
    }

    private MissionCell.ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        MissionCell.ViewHolder viewHolder;
        // A missing tag or a tag of another type leads to a new holder built from the five row
        // views, which is then stored as the tag for later lookups.
        if ((tag == null) || (!(tag instanceof MissionCell.ViewHolder))) {
            viewHolder = new MissionCell.ViewHolder();
            viewHolder.titleView = ((TextView) workingView.findViewById(R.id.mission_row_title));
            viewHolder.descriptionView = ((TextView) workingView.findViewById(R.id.mission_row_description));
            viewHolder.statusView = ((TextView) workingView.findViewById(R.id.mission_row_status));
            viewHolder.buttonView = ((ImageView) workingView.findViewById(R.id.mission_row_action_button));
            viewHolder.progressBarView = ((ProgressBar) workingView.findViewById(R.id.mission_row_download_progress));
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (MissionCell.ViewHolder) tag;
        }
        return viewHolder;
    }
}
