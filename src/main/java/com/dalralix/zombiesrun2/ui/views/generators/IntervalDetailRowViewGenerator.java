/*
 * Supplies list rows for interval training activities: createView builds a
 * MissionCellIntervalDetail from the stored context, and updateView passes each activity to that
 * cell's setData.
 */
package com.dalralix.zombiesrun2.ui.views.generators;

import android.content.Context;
import android.view.View;

import com.dalralix.listview.RowViewGenerator;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun2.ui.views.MissionCellIntervalDetail;

public class IntervalDetailRowViewGenerator implements RowViewGenerator<IntervalTrainingActivity>
{
    private Context mContext;

    public IntervalDetailRowViewGenerator(Context context)
    {
        mContext = context;
    }


    @Override
    public View createView()
    {
        return new MissionCellIntervalDetail(mContext);
    }


    @Override
    public void updateView(View view, IntervalTrainingActivity rowItemData)
    {
        // The cast holds only for views that this generator's createView made.
        MissionCellIntervalDetail viewToUpdate = (MissionCellIntervalDetail)view;
        viewToUpdate.setData(rowItemData);
    }

}
