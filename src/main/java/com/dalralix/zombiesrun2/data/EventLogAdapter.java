package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalralix.zombiesrun2.data.missionrun.LogRow;

import java.util.List;

/**
 * Mission run event log. It shows the caller's list itself, so rows the caller adds appear on the
 * next notifyDataSetChanged. Each LogRow inflates and fills its own event_log_row view, so rows
 * are not recycled.
 */
public class EventLogAdapter extends ArrayAdapter<LogRow> {

	public EventLogAdapter(Context context, List<LogRow> rows) {
		super(context, 0, rows);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItem(position).getView();
	}
}
