package com.dalralix.zombiesrun2.data;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.data.models.serialised.Mission;
import com.dalralix.zombiesrun2.download.AssetPack;
import com.dalralix.zombiesrun2.download.Download;
import com.dalralix.zombiesrun2.ui.views.ScrollingTextView;

/**
 * One row per installed asset pack: its title, a state line with the pack's size, whether its
 * mission needs an update, or the progress of a download running for it, and a button that
 * deletes the mission's files and drops the row.
 */
public class AssetPackRowAdapter extends ArrayAdapter<AssetPack> {

	private final int mRowLayoutId;

	public AssetPackRowAdapter(Context context, int rowLayoutResId) {
		super(context, 0);
		mRowLayoutId = rowLayoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(mRowLayoutId, null);
		}

		ScrollingTextView titleView = (ScrollingTextView) row.findViewById(R.id.title);
		ScrollingTextView stateView = (ScrollingTextView) row.findViewById(R.id.title_full);

		// A recycled row may still be scrolling for the pack it showed before.
		titleView.stopScrolling();
		stateView.stopScrolling();

		final AssetPack assetPack = getItem(position);
		titleView.setText(assetPack.getFormattedTitle());
		stateView.setText(getStateText(assetPack));

		row.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DataManager.deleteMissionData(assetPack.getMission().getCode());
				remove(assetPack);
			}
		});

		return row;
	}

	private String getStateText(AssetPack assetPack) {
		Mission mission = assetPack.getMission();
		Download download = assetPack.getDownload();

		if (download != null) {
			if (download.getStatus() == Download.Status.QUEUED) {
				return getContext().getString(R.string.label_please_wait);
			}
			return getContext().getString(R.string.label_updating_mission) + ": " + download.getProgressAsText();
		}

		String size = Formatter.formatShortFileSize(getContext(), assetPack.getActualZipFileSize());
		if (mission.isUpdateRequired()) {
			return "Update available (" + size + ")";
		}
		return "Installed (" + size + ")";
	}
}
