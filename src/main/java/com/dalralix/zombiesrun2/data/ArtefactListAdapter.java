package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.codex.ArtefactEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntry;

/**
 * Codex artefact grid: one cell per artefact of the category, with its large thumbnail and name.
 * Every entry is cast to ArtefactEntry when bound.
 */
public class ArtefactListAdapter extends ArrayAdapter<CodexEntry> {

	public ArtefactListAdapter(Context context, CodexCategory data) {
		super(context, 0);
		addAll(data.getCodexEntries());
	}

	/**
	 * Replaces all cells with the entries of the given category.
	 */
	public void setData(CodexCategory data) {
		clear();
		addAll(data.getCodexEntries());
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(getContext()).inflate(R.layout.codex_artefact_cell, null);
		}

		ArtefactEntry artefact = (ArtefactEntry) getItem(position);
		((ImageView) cell.findViewById(R.id.codex_artefact_icon)).setImageBitmap(artefact.getLargeThumbnail());
		((TextView) cell.findViewById(R.id.codex_artefact_title)).setText(artefact.getName());

		return cell;
	}
}
