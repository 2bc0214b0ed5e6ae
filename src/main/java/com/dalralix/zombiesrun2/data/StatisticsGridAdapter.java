/*
 * Grid adapter with one cell per statistic descriptor, showing the statistic's title and its value
 * formatted from a shared ActivityReport. setStatsList replaces every cell and the report
 * together, and getView reads the report at draw time, so values always reflect the last
 * setStatsList call. Graphable statistics use the selectable cell layout; the others use the
 * unselectable layout.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.statistics.ActivityReport;
import com.dalralix.zombiesrun2.data.statistics.StatisticDescriptor;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;

import java.util.List;

public class StatisticsGridAdapter extends ArrayAdapter<StatisticsCellData> {
    private static final boolean DLOG = false;
	private static final String TAG = "StatisticsGridAdapter";
	private Context mContext;
	private ActivityReport mActivityReport;

	private static class ViewHolder
	{
		public TextView titleView;
		public ScrollingTextView valueView;
	}

	/**
	 * Because getView inflates a fresh view on every call, the tag is always empty here and a new
	 * holder is built each time.
	 */
	public ViewHolder getViewHolder(View workingView) {
		Object tag = workingView.getTag();
		ViewHolder viewHolder;
		if ((tag == null) || !(tag instanceof ViewHolder))
		{
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) workingView.findViewById(R.id.statistics_cell_title);
			viewHolder.valueView = (ScrollingTextView) workingView.findViewById(R.id.statistics_cell_value);
			workingView.setTag(viewHolder);
		}
		else
			viewHolder = (ViewHolder)tag;
		return viewHolder;
	}

	public StatisticsGridAdapter(Context c) {
		super(c, 0);
		mContext = c;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatisticsCellData cellData = this.getItem(position);
		StatisticDescriptor stat = cellData.getStatisticsDescriptor();
		View workingView;

		// Always inflate a new view; the layout depends on whether the stat can be graphed
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		if (stat.isGraphingEnabled()) {
            workingView = inflater.inflate(R.layout.statistics_cell, null);
        }
        else {
            workingView = inflater.inflate(R.layout.statistics_cell_unselectable, null);
        }

		// View holder and get data
		ViewHolder viewHolder = getViewHolder(workingView);
		// Null until setStatsList has been called; it is passed on as is to the descriptor's value
		// formatting.
		ActivityReport report = getActivityReport();
		String titleText = stat.getFormattedTitle(mContext);
		String valueText = stat.getFormattedValue(report);

		viewHolder.titleView.setText(titleText);
		viewHolder.valueView.setText(valueText);
		// Scrolling starts only after the value text is set, so it runs over the current text.
		viewHolder.valueView.startScrolling();

		if (!stat.isGraphingEnabled()) {
			// A clickable cell consumes taps itself, so the grid's item click is not delivered for
			// non-graphable statistics.
			workingView.setClickable(true);
		}

		return workingView;
	}

	public StatisticsCellData getCellDataFromItem(int position) {
		// Only negative positions, such as -1, are filtered out; any other position goes straight
		// to getItem.
		if (position < 0) {
			return null;
		}
		return getItem(position);
	}
	
	public ActivityReport getActivityReport() {
		return mActivityReport;
	}

	public void setStatsList(List<StatisticDescriptor> statsDescriptors, ActivityReport activityReport) {
		// Clears the old cells before storing the new report, then adds one cell per descriptor in
		// list order.
		clear();
		mActivityReport = activityReport;

		// Rebuild list cells
		for (StatisticDescriptor stat : statsDescriptors) {
			StatisticsCellData rowData = new StatisticsCellData(stat);
			add(rowData);
		}
	}
}
