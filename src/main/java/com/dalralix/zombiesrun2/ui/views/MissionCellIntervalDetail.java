/*
 * Shows one activity of an interval workout using the same row layout as the workout rows, with
 * the info button hidden. The title is the activity type's text and the duration is that
 * activity's own duration. The segmented bar shows every activity of the parent workout, but only
 * this activity is coloured, so the row marks where the activity falls in the workout.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingActivity;
import com.dalralix.zombiesrun1.orm.models.IntervalTrainingWorkout;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

import java.util.ArrayList;

public class MissionCellIntervalDetail extends FrameLayout {
    public static String TAG = MissionCellIntervalDetail.class.getSimpleName();
    public static boolean DLOG = true;

    private TextView mTitleView;
    private TextView mDuration;
    private SegmentedProgressBarView mSegmentedProgressBarView;

    public MissionCellIntervalDetail(Context context)
    {
        super(context);

        //inflate the layout from xml
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View workingView = inflater.inflate(R.layout.zr3_mission_row_interval, null);

        mTitleView = (TextView) workingView.findViewById(R.id.interval_row_title);
        mDuration = (TextView) workingView.findViewById(R.id.interval_row_duration);
        mSegmentedProgressBarView = (SegmentedProgressBarView) workingView.findViewById(R.id.interval_row_segmented_bar);
        // This view has no click handling, so the shared layout's info button is removed from the
        // layout with GONE.
        workingView.findViewById(R.id.info_button).setVisibility(GONE);

        //add to the parent view
        addView(workingView);
    }

    public void setData(IntervalTrainingActivity thisActivity) {
        // The title is the type's toString, not the workout name that the workout rows show.
        mTitleView.setText(thisActivity.getType().toString());
        String formattedDurationString = ZombiesRunMainActivity.getFormatter().formatStopwatchTime((int) thisActivity.getDuration());

        mDuration.setText(formattedDurationString);

        ArrayList<SegmentedProgressBarView.SegmentedProgressItem> segmentedProgressItems = new ArrayList<SegmentedProgressBarView.SegmentedProgressItem>();

        // The activity must belong to a workout, because the workout's activity list is read
        // straight away.
        IntervalTrainingWorkout workout = thisActivity.getWorkout();

        //only the current activity is coloured, the rest of the workout uses the hidden colour
        for (IntervalTrainingActivity trainingActivity: workout.getActivities())
        {
            int colour;
            // equals decides which segment is highlighted. Example: for a walk, run, walk workout
            // shown for the run activity, the bar is hidden, run colour, hidden, and each segment
            // keeps its own duration.
            if (trainingActivity.equals(thisActivity)) {
                colour = getColour(trainingActivity);
            }
            else
            {
                colour = getResources().getColor(R.color.interval_activity_hidden);
            }

            segmentedProgressItems.add(new SegmentedProgressBarView.SegmentedProgressItem(colour, (int) trainingActivity.getDuration()));
        }

        mSegmentedProgressBarView.setData(segmentedProgressItems);
    }

    /**
     * This is the same mapping as the workout row: WALK and JOG get their own colours, and every
     * other type gets the run colour.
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
}
