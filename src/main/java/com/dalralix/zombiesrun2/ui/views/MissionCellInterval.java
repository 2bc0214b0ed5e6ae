/*
 * Shows one interval-training workout as a row: its name, its total duration formatted as
 * stopwatch time, and a segmented bar with one segment per activity. Each segment is coloured by
 * walk, jog or run and sized by the activity's duration. The info button in the inflated layout
 * sends clicks to this view. The view then passes the workout last bound by setData to the
 * selection handler given at construction. A click before any setData does nothing.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.ui.listeners.ItemSelectionHandler;

import java.util.ArrayList;

public class MissionCellInterval extends FrameLayout implements View.OnClickListener {
    public static String TAG = MissionCellInterval.class.getSimpleName();
    public static boolean DLOG = false;

    private IntervalTrainingWorkout mIntervalTrainingWorkout;
    /**
     * This handler may be null; clicks are then ignored.
     */
    private ItemSelectionHandler<IntervalTrainingWorkout> mActionListener;

    private TextView mTitleView;
    private TextView mDuration;
    private SegmentedProgressBarView mSegmentedProgressBarView;
    private ImageView mButtonView;

    public MissionCellInterval(Context context, ItemSelectionHandler<IntervalTrainingWorkout> actionListener)
    {
        super(context);

        mActionListener = actionListener;

        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row_interval, null);

        mTitleView = (TextView) workingView.findViewById(R.id.interval_row_title);
        mDuration = (TextView) workingView.findViewById(R.id.interval_row_duration);
        mSegmentedProgressBarView = (SegmentedProgressBarView) workingView.findViewById(R.id.interval_row_segmented_bar);
        mButtonView = (ImageView) workingView.findViewById(R.id.info_button);

        // The view itself is the listener, and onClick sorts events by view id.
        mButtonView.setOnClickListener(this);

        //add to the parent view
        addView(workingView);
    }

    public void setData(IntervalTrainingWorkout intervalTrainingWorkoutData) {
        mIntervalTrainingWorkout = intervalTrainingWorkoutData;
        mTitleView.setText(intervalTrainingWorkoutData.getName());
        String formattedDurationString = ZombiesRunMainActivity.getFormatter().formatStopwatchTime((int) intervalTrainingWorkoutData.getTotalDuration());

        mDuration.setText(formattedDurationString);

        ArrayList<SegmentedProgressBarView.SegmentedProgressItem> segmentedProgressItems = new ArrayList<SegmentedProgressBarView.SegmentedProgressItem>();

        // Segments are added in the order getActivities returns them. Each one is sized by the
        // activity's duration cast to int.
        for (IntervalTrainingActivity trainingActivity:  intervalTrainingWorkoutData.getActivities())
        {
            int colour = getColour(trainingActivity);

            segmentedProgressItems.add(new SegmentedProgressBarView.SegmentedProgressItem(colour, (int) trainingActivity.getDuration()));
        }

        mSegmentedProgressBarView.setData(segmentedProgressItems);
    }

    /**
     * WALK and JOG each get their own colour. Every other type, RUN included, falls through to the
     * run colour.
     */
    public int getColour(IntervalTrainingActivity thisActivity) {

        Resources res = getResources();

        int colour = thisActivity.getType().equals(IntervalTrainingActivity.Type.WALK) ?
                res.getColor(R.color.interval_activity_walk)
               :
                thisActivity.getType().equals(IntervalTrainingActivity.Type.JOG) ?
                        res.getColor(R.color.interval_activity_jog) : res.getColor(R.color.interval_activity_run);

        return colour;
    }

    private void onAccessoryViewClicked() {
        if (DLOG) Log.d(TAG, "onAccessoryViewClicked()");
        // Both checks are needed: without a bound workout or a handler there is nothing to report,
        // so the click is dropped.
        if ((mIntervalTrainingWorkout != null) && (mActionListener != null)) {
            mActionListener.onSelected(mIntervalTrainingWorkout);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the info button triggers selection, even if other views share this listener.
        if (view.getId() == R.id.info_button) {
            onAccessoryViewClicked();
        }
    }
}
