/*
 * Shows an email and password login dialog and, when the positive button is pressed, passes the
 * typed credentials to the hosting main activity's ZombieLink service to start a login.
 * onCreateDialog must run first, because it finds the two text views that the getters and the
 * click handler read.
 */
package com.dalralix.zombiesrun2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;

public class ZombieLinkLoginDialogFragment extends DialogFragment 
	implements DialogInterface.OnClickListener{
	
	private static final String TAG = "ZombieLinkLoginDialogFragment";
	
	private TextView mEmailTextView;
	private TextView mPasswordTextView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Get the layout inflater
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    View dialogView = inflater.inflate(R.layout.fragment_zombielink_login, null);
	    
	    mEmailTextView = (TextView)dialogView.findViewById(R.id.txt_email);
	    mPasswordTextView = (TextView)dialogView.findViewById(R.id.txt_password);
	    
	    // Build dialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Log in to ZombieLink");
	    builder.setView(dialogView);

	    // The fragment handles both buttons itself, so onClick tells them apart by the which
	    // argument.
	    builder.setPositiveButton("Log in", this);
	      
	    builder.setNegativeButton(this.getText(R.string.label_cancel), this);
	      
	    return builder.create();
	}
	
	/**
	 * Reads the field text on each call and does not trim it, so any surrounding spaces reach the
	 * login call.
	 */
	public String getEmail() {
		
		return mEmailTextView.getText().toString();
	}
	
	public String getPassword() {
		
		return mPasswordTextView.getText().toString();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Log.d(TAG, "Dialog dismissed, email: " + getEmail());
		switch (which) {
			// Only this button starts a login; the cast requires the host activity to be a
			// ZombiesRunMainActivity.
			case AlertDialog.BUTTON_POSITIVE:
				
				((ZombiesRunMainActivity)getActivity()).getZombieLinkService().startLogIn(getEmail(), getPassword());
			
				break;

			// Cancel ends up here and does nothing more; the AlertDialog closes itself after the
			// click.
			default:
				break;
		}
	}
}
