/*
 * Builds the help and info menu. It inflates the help layout, puts the action bar into standard
 * mode with the help title, and routes taps on each menu entry through the host activity's
 * setCurrentScreen. The three FAQ entries pass a WebFragment.CONTENT_TYPE ordinal under the key
 * "url". The More entry opens a market search, and Support asks the activity to send a support
 * email.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

import java.io.IOException;

public class HelpInfoFragment extends ZombiesRunMenuFragment implements View.OnClickListener {

	private static String TAG = "HelpFragment";
	private static boolean debugLog = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	if (debugLog)
    		Log.i(TAG, "onCreateView()");
    	
    	View root = inflater.inflate(R.layout.fragment_help, null);
    	
        // Standard navigation mode clears any tab mode left on the shared action bar, such as the
        // tabs set by DownloadManagerFragment.
        refreshActionBar();
        
        ((TextView)root.findViewById(R.id.Tutorial)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.How_To_Play)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.BaseBuilder)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.Music)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.Survivors)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.Credits)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.Legal)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.More)).setOnClickListener(this);
        ((TextView)root.findViewById(R.id.Support)).setOnClickListener(this);
        
        return root;
    }
    
    private void refreshActionBar(){
    	if (debugLog)
    		Log.i(TAG, "refreshActionBar()");
    	
    	String title = getString(R.string.menu_help_and_info);
        
    	ActionBar actionBar = getActivity().getActionBar();
        
    	Log.i(TAG, "actionBar null? " + (actionBar == null));
    	
    	if (actionBar != null) {
    		
    		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    		actionBar.setDisplayShowTitleEnabled(true);
    		actionBar.setTitle(title);
    	}

    }
    
    @Override
	public void onClick(View v) {
		// The cast requires the host activity to be ZombiesRunMainActivity.
		ZombiesRunMainActivity app = (ZombiesRunMainActivity) getActivity();
		if (v != null) {

			// The bundle is filled only for the three FAQ entries. The other entries switch
			// screens without parameters.
			Bundle params = new Bundle();

			if (v.getId() == R.id.Tutorial) {
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.TUTORIAL);
			}
			else if(v.getId() == R.id.How_To_Play){
				// The FAQ screen is told which page to show by the enum's ordinal rather than by
				// the enum itself, so the receiver must map the int back in the same enum order.
				params.putInt("url", WebFragment.CONTENT_TYPE.FAQ_HOW_TO.ordinal());
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.FAQ, params);

			}
			else if(v.getId() == R.id.BaseBuilder){
				params.putInt("url", WebFragment.CONTENT_TYPE.FAQ_BASE.ordinal());
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.FAQ, params);

			}
			else if(v.getId() == R.id.Music){
				params.putInt("url", WebFragment.CONTENT_TYPE.FAQ_MUSIC.ordinal());
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.FAQ, params);

			}
			else if(v.getId() == R.id.Survivors){
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.SURVIVORS_REGISTER);
			}
			else if(v.getId() == R.id.Credits){
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.CREDITS);
			}
			else if(v.getId() == R.id.Legal){
				app.setCurrentScreen(ZombiesRunMainActivity.screenID.LEGAL_NOTICES);
			}
			else if(v.getId() == R.id.More){
				showDalraLixApps();
			}
			else if(v.getId() == R.id.Support){
				// An IOException from the support email is only printed to the stack trace, and
				// the user sees no message.
				try {
					app.sendSupportEmail();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    private void showDalraLixApps(){
		// The market: scheme asks the store app to search for the publisher's other apps. The
		// tracking event is sent after the activity is launched.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"));
		startActivity(marketIntent);
		// Track Event
        sendAppTrackerUpdate("Clicked: More Apps button");
	}
    
}
