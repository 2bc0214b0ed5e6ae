package com.dalralix.zombiesrun2.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ui.listeners.StartupFragmentListener;

/**
 * Startup screen. The first time it is on screen it tells its listener, which then starts the
 * app's startup work; later resumes of the same fragment do not call again.
 */
public class StartupFragment extends Fragment {

	private StartupFragmentListener mListener;

	private boolean mVisibleReported = false;

	public void setListener(StartupFragmentListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_startup, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!mVisibleReported && mListener != null) {
			mVisibleReported = true;
			mListener.onStartupFragmentVisible();
		}
	}
}
