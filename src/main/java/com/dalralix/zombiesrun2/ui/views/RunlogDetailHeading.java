/*
 * Builds the header row of the run log detail list from a RunStatistics snapshot. The constructor
 * formats every value once and keeps it as a string: time, distance, pace, net supplies, mission
 * heading and subheading. Each value uses a PropertyStatisticDescriptor made for that statistic,
 * and the mission is found through MissionProvider by the run's first mission code. getView
 * inflates a fresh header layout on each call and copies those strings into its text views.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.RunLogDetailAdapter;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.data.providers.MissionProvider;
import com.dalralix.zombiesrun2.data.statistics.PropertyStatisticDescriptor;
import com.dalralix.zombiesrun2.data.statistics.RunStatistics;
import com.dalralix.zombiesrun2.data.statistics.Statistics;
import com.dalralix.zombiesrun2.utils.text.TypefaceProvider;

/**
 * View of the heading of the run log detail view
 */
public class RunlogDetailHeading extends RunlogDetailRow {
    private static final String TAG = "RunlogDetailHeading";

    String mTimeValue;
    String mTimeLabel;
    String mDistanceValue;
    String mDistanceLabel;
    String mPaceValue;
    String mPaceLabel;
    String mSuppliesValue;
    String mHeading;
    String mSubheading;

    public RunlogDetailHeading(RunStatistics runStatistics, Context context, RunLogDetailAdapter adapter) {
        super(context, adapter);

        PropertyStatisticDescriptor descriptor = new PropertyStatisticDescriptor(Statistics.PROPERTIES.DURATION,
                Statistics.REDUCTION_METHOD.SUM, mContext);
        // The formatted duration goes into mTimeLabel and the descriptor title into mTimeValue.
        // getView writes mTimeLabel into the value view and mTimeValue into the label view, so the
        // two must change together.
        mTimeLabel = descriptor.getNumberFormatter().stringFromNumber(runStatistics.getDuration());
        mTimeValue = descriptor.getFormattedTitle(mContext);

        descriptor = new PropertyStatisticDescriptor(Statistics.PROPERTIES.DISTANCE, Statistics.REDUCTION_METHOD.SUM,
                mContext);
        mDistanceLabel = descriptor.getFormattedTitle(mContext);
        // A run with no distance shows a dash instead of a formatted number.
        if (runStatistics.getDistance() != null) {
            mDistanceValue = descriptor.getNumberFormatter().stringFromNumber(runStatistics.getDistance());
        } else {
            mDistanceValue = "-";
        }

        descriptor = new PropertyStatisticDescriptor(Statistics.PROPERTIES.PACE, Statistics.REDUCTION_METHOD.AVERAGE,
                mContext);
        // As with time, the formatted pace is kept in mPaceLabel and the title in mPaceValue, and
        // getView places them to match.
        mPaceLabel = descriptor.getNumberFormatter().stringFromNumber(runStatistics.getPace());
        mPaceValue = descriptor.getFormattedTitle(mContext);

        // Net supplies are collected minus dropped, truncated to an int and followed by a space
        // and a fixed suffix character. For example, 12.7 collected and 3.0 dropped gives 9.7,
        // which is shown as "9 " plus the suffix.
        mSuppliesValue =
                ((int) (runStatistics.getSuppliesCollected().getSIValue() - runStatistics.getSuppliesDropped()
                        .getSIValue())) + " " + "Ç";

        Mission firstMission = MissionProvider.INSTANCE.findMission(runStatistics.getFirstMissionCode());
        mHeading = firstMission.getName();
        // Story mission types get "Season N Episode " followed by the shortcode, so a TYPE_Z2
        // mission gets "Season 2 Episode " and its shortcode. Grindable missions get "Supply". Any
        // other type leaves mSubheading null, and getView then hides the subheading view.
        switch (firstMission.getMissionType()) {
            case Mission.TYPE_CLASSIC:
            case Mission.TYPE_Z2:
            case Mission.TYPE_Z3: {
                mSubheading = "Season ";
                if (firstMission.getMissionType() == Mission.TYPE_CLASSIC) {
                    mSubheading += "1 Episode ";
                } else if (firstMission.getMissionType() == Mission.TYPE_Z2) {
                    mSubheading += "2 Episode ";
                } else if (firstMission.getMissionType() == Mission.TYPE_Z3) {
                    mSubheading += "3 Episode ";
                }
                mSubheading += firstMission.getShortcode();
            }
            break;
            case Mission.TYPE_GRINDABLE: {
                mSubheading = "Supply";
            }
            break;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call and convertView is not reused, so each call pays
        // the full inflation cost.
        View rowView = inflater.inflate(R.layout.runlog_detail_header, null);
        rowView.setClickable(true);
        TextView tv;
        tv = (TextView) rowView.findViewById(R.id.rundetail_time_running);
        TextView tl;
        tl = (TextView) rowView.findViewById(R.id.rundetail_time_running_label);
        tv.setText(mTimeLabel);
        tl.setText(mTimeValue);

        tl = (TextView) rowView.findViewById(R.id.rundetail_distance_label);
        tv = (TextView) rowView.findViewById(R.id.rundetail_distance);
        tl.setText(mDistanceLabel);
        tv.setText(mDistanceValue);

        tv = (TextView) rowView.findViewById(R.id.rundetail_speed);
        tl = (TextView) rowView.findViewById(R.id.rundetail_speed_label);
        tv.setText(mPaceLabel);
        tl.setText(mPaceValue);

        tv = (TextView) rowView.findViewById(R.id.rundetail_supplies_value);
        tv.setTypeface(TypefaceProvider.INSTANCE.getZomboidSansRegular());
        tv.setText(mSuppliesValue);

        TextView heading;
        TextView subheading;

        heading = (TextView) rowView.findViewById(R.id.rundetail_heading);
        subheading = (TextView) rowView.findViewById(R.id.rundetail_subheading);
        heading.setText(mHeading);
        if (mSubheading != null) {
            subheading.setText(mSubheading);
        } else {
            subheading.setVisibility(View.GONE);
        }

        rowView.setTag("RunlogDetailHeading");
        return rowView;
    }

}
