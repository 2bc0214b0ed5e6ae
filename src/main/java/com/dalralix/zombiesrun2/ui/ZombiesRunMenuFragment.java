package com.dalralix.zombiesrun2.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.dalralix.zombiesrun.R;

/**
 * Content fragment that gives its screen the action bar overflow menu. The activity handles the
 * menu's items; a screen shows its own hidden items (share, snapshot, restore purchases) in
 * onPrepareOptionsMenu after calling super.
 */
public class ZombiesRunMenuFragment extends ZombiesRunContentFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_actionbar_menu, menu);
	}
}
