/*
 * Renders one supply-mission row. getView inflates the supply row layout, finds or builds a
 * ViewHolder from the view's tag, and fills it from the MissionRowData at the given position. The
 * thumbnail is loaded from an asset path built from the mission code, with a generic icon as
 * fallback, and the superclass's adjustRowViewByMissionState is applied last.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.MissionRowAdapter;
import com.dalralix.zombiesrun2.data.MissionRowData;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

import java.util.Locale;

public class MissionCellSupply extends MissionCell {
    /**
     * Set in the constructor from the same arguments handed to super, and getView reads the
     * adapter and context through these fields.
     */
    Context mContext;
    MissionRowAdapter mMissionRowAdapter;

    public MissionCellSupply(Context context, MissionRowAdapter missionRowAdapter) {
        super(context, missionRowAdapter);
        mContext = context;
        mMissionRowAdapter = missionRowAdapter;
    }

    @Override
    public View getView(int position, View independentView, ViewGroup viewGroup) {
        final LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the supply layout, which has a thumbnail where the story row has a status label; a
        // new view is inflated on every call.
        View workingView = inflater.inflate(R.layout.zr3_mission_row_supply, null);
        ViewHolder views = getViewHolder(workingView);

        MissionRowData rowData = mMissionRowAdapter.getItem(position);
        Mission mission = rowData.getMission();
        Bitmap thumbImage;
        // Looks for a mission-specific icon at
        // shared/Graphics/Missions/Icons/ByCode/<code>@2x.png, and a RuntimeException from that
        // load switches to the shared grindable icon, whose own load is not guarded.
        try {
            thumbImage = BitmapHelper.getBitmapForAssetPath("shared/Graphics/Missions/Icons/ByCode/" + mission.getCode() + "@2x.png", mContext);
        } catch (RuntimeException e) {
            Log.i("MissionCell", "could not find specific graphic for supply mission " + mission.getCode() + "; falling back on default image");
            thumbImage = BitmapHelper.getBitmapForAssetPath("shared/Graphics/Missions/Icons/ByType/grindable@2x.png", mContext);
        }
        views.thumbnailView.setImageBitmap(thumbImage);
        views.titleView.setText(mission.getName().toUpperCase(Locale.getDefault()));
        views.descriptionView.setText(mission.getSummary());

        super.adjustRowViewByMissionState(rowData, views, position);

        return workingView;
    }

    private MissionCell.ViewHolder getViewHolder(View workingView) {
        MissionCell.ViewHolder viewHolder;
        Object tag = workingView.getTag();
        // The holder built here fills thumbnailView but leaves statusView unset, to match the
        // views the supply layout has.
        if ((tag == null) || (!(tag instanceof MissionCell.ViewHolder))) {
            viewHolder = new MissionCell.ViewHolder();
            viewHolder.titleView = ((TextView) workingView
                    .findViewById(R.id.mission_row_title));
            viewHolder.descriptionView = ((TextView) workingView
                    .findViewById(R.id.mission_row_description));
            viewHolder.thumbnailView = ((ImageView) workingView
                    .findViewById(R.id.mission_row_thumb));
            viewHolder.buttonView = ((ImageView) workingView
                    .findViewById(R.id.mission_row_action_button));
            viewHolder.progressBarView = ((ProgressBar) workingView
                    .findViewById(R.id.mission_row_download_progress));
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (MissionCell.ViewHolder) tag;
        }
        return viewHolder;
    }
}
