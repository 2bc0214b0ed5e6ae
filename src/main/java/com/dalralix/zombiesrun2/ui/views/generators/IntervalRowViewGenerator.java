package com.dalralix.zombiesrun2.ui.views.generators;

import android.content.Context;
import android.view.View;

import com.dalralix.listview.RowViewGenerator;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.ui.listeners.ItemSelectionHandler;
import com.dalralix.zombiesrun2.ui.views.MissionCellInterval;

/**
 * This class creates a new view used to display
 * an interval training workout cell,
 *
 * and configures the cell to show the given data.
 *
 */
public class IntervalRowViewGenerator implements RowViewGenerator<IntervalTrainingWorkout>
{
    private Context mContext;
    private ItemSelectionHandler<IntervalTrainingWorkout> mListener;

    public IntervalRowViewGenerator(Context context, ItemSelectionHandler<IntervalTrainingWorkout> listener)
    {
        mContext = context;
        mListener = listener;
    }


    @Override
    public View createView()
    {
        // Each new cell gets the listener once; updateView only swaps the data, so a cell keeps
        // its listener.
        return new MissionCellInterval(mContext, mListener);
    }


    @Override
    public void updateView(View view, IntervalTrainingWorkout rowItemData)
    {
        // Only views made by createView can be passed here; any other view fails the cast.
        MissionCellInterval viewToUpdate = (MissionCellInterval)view;
        viewToUpdate.setData(rowItemData);
    }

}
