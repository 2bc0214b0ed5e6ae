/*
 * Menu fragment that shows the bundled build notes, prefixed with the current build number.
 * onCreate switches the action bar to standard navigation and titles it with the tag. onCreateView
 * inflates the layout and fills its text view from readBuildNotesTextFile.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.Constants;

import java.io.InputStream;

/**
 * Used to create the fragment that displays Zombies Run 2 Version information.
 */
public class DebugFragment extends ZombiesRunMenuFragment {
	
	// Logging
	private static String TAG = "DebugFragment";
	private static boolean debugLog = true;
	
	public DebugFragment() {
		getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (debugLog) Log.i(TAG,"onCreateView()");
		View view = inflater.inflate(R.layout.fragment_debug, null);
		
		TextView debugTextView = (TextView) view.findViewById(R.id.debug_text);

		// Shows an empty string if the raw resource could not be opened or read.
		debugTextView.setText(readBuildNotesTextFile());
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (debugLog) Log.i(TAG,"onCreate()");
		
		ActionBar actionBar = getActivity().getActionBar();
		Log.i(TAG, "actionBar null? "+(actionBar == null));
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			// The title is the TAG string, "DebugFragment".
			actionBar.setTitle(TAG);
		}

	}
	
	/**
	 * Reads the whole raw resource into a buffer sized by available(). It decodes the bytes with
	 * the platform default charset and prefixes "Current Build N \n", so build 42 gives "Current
	 * Build 42 \n" followed by the notes.
	 */
	private String readBuildNotesTextFile() {
		String zombiesInfo = "";
		InputStream inputStream = null;
		try {
        	inputStream = getResources().openRawResource(R.raw.build_notes);

        	byte[] json = new byte[inputStream.available()];
        	inputStream.read(json);
        	zombiesInfo = new String(json);
        	// Append build number string
        	zombiesInfo = "Current Build "+Constants.BUILD_NUMBER+" \n"+new String(json);
        	} catch (Exception e) { e.printStackTrace(); }
        	finally {
        		// The stream stays null when openRawResource throws, so it is closed only if it
        		// was opened.
        		if (inputStream != null) {
        			try { inputStream.close(); } catch (Exception e) { e.printStackTrace(); }
        		}
        	}
        return zombiesInfo;
	}

}
