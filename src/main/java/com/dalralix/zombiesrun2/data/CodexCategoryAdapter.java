/*
 * Binds one codex category per row: its title, its description and its entry count.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;

/**
 * Codex menu rows: the category's title, its flavour text and how many entries it holds.
 */
public class CodexCategoryAdapter extends ArrayAdapter<CodexCategory> {

	public CodexCategoryAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A recycled row keeps its views, and all three texts are overwritten below, so nothing
		// stale remains.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.codex_category_row, null);
		}

		CodexCategory category = getItem(position);
		((TextView) row.findViewById(R.id.codex_cat_title)).setText(category.getTitle());
		((TextView) row.findViewById(R.id.codex_cat_flavour)).setText(category.getDescription());
		((TextView) row.findViewById(R.id.codex_cat_count)).setText(String.valueOf(category.getCodexEntries().size()));

		return row;
	}
}
