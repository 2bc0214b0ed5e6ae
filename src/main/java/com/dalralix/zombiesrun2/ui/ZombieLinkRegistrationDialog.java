package com.dalralix.zombiesrun2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralix.zombiesrun.R;
import com.dalralix.zombiesrun2.ZombiesRunMainActivity;
import com.dalralix.zombiesrun2.utils.text.Validator;

/**
 * Registration form whose three fields are validated as the user types. The positive button is
 * enabled only while all four validity flags are true.
 */
public class ZombieLinkRegistrationDialog extends DialogFragment implements 
	DialogInterface.OnClickListener, DialogInterface.OnShowListener {
	
	private static final boolean debugLog = false;
	private static final boolean debugLogAfterTextChanged = false;
	private static final boolean debugAutoFill = false;
	private static final String TAG = "ZombieLinkRegistrationDialog";
	private static final int USERNAME_MIN_CHAR = 3;
	private static final int PASSWORD_MIN_CHAR = 6;
	
	private TextView mUsernameLabelTextView;
	private EditText mUsernameEditText;
	private TextView mUsernameLimitTextView;
	
	private TextView mEmailTextView;
	private EditText mEmailEditText;

	private TextView mPasswordTextView;
	private EditText mPasswordEditText;
	private TextView mPasswordLimitTextView;
	
	/**
	 * All four flags are set true in onCreateDialog, so no field shows red before the user types.
	 * The button is still disabled separately in onShow.
	 */
	private boolean mValidUsernameMinChar;
	private boolean mValidUsernamePunctuation;
	private boolean mValidEmail;
	private boolean mValidPassword;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Get the layout inflater
	    LayoutInflater inflater = LayoutInflater.from(getActivity());
	    View dialogView = inflater.inflate(R.layout.fragment_zombielink_registration, null);

	    // Username
	    
	    mUsernameLabelTextView = (TextView)dialogView.findViewById(R.id.reg_lbl_username);
	    
	    mUsernameEditText = (EditText)dialogView.findViewById(R.id.reg_txt_username);
	    
	    mUsernameLimitTextView = (TextView)dialogView.findViewById(R.id.reg_lbl_username_limit);
	    
	    UsernameWatcher usernameWatcher = new UsernameWatcher();
	    mUsernameEditText.addTextChangedListener(usernameWatcher);
	    
	    // Start as valid so the field isn't shown in red before any input
	    mValidUsernameMinChar = true;
	    mValidUsernamePunctuation = true;
	    
	    // Email

	    mEmailTextView = (TextView)dialogView.findViewById(R.id.reg_lbl_email);

	    mEmailEditText = (EditText)dialogView.findViewById(R.id.reg_txt_email);
	    
	    EmailWatcher emailWatcher = new EmailWatcher();
	    mEmailEditText.addTextChangedListener(emailWatcher);
	    
	    // Start as valid so the field isn't shown in red before any input
	    mValidEmail = true;
	    
	    // Password
	    
	    mPasswordTextView = (TextView)dialogView.findViewById(R.id.reg_lbl_password);
	    mPasswordLimitTextView = (TextView)dialogView.findViewById(R.id.reg_lbl_password_limit);

	    mPasswordEditText = (EditText)dialogView.findViewById(R.id.reg_txt_password);
	    
	    PasswordWatcher passwordWatcher = new PasswordWatcher();
	    mPasswordEditText.addTextChangedListener(passwordWatcher);
	    
	    // Start as valid so the field isn't shown in red before any input
	    mValidPassword = true;
	    
	    // debugAutoFill is a compile-time false. If it were true, each setText here would fire the
	    // watchers added above.
	    if(debugAutoFill) {
	    	
	    	mUsernameEditText.setText("TestRunner");
	    	mEmailEditText.setText("zombielinkregtest@example.com");
	    	mPasswordEditText.setText("ABCdef123");
	    }
	    
	    // Build dialog
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle(this.getString(R.string.alert_message_registration_title));
	    builder.setView(dialogView);

	    builder.setPositiveButton(this.getString(R.string.alert_message_registration_positive_button_label), this);
	      
	    builder.setNegativeButton(this.getString(R.string.alert_message_registration_negative_button_label), this);
	    
	    AlertDialog alertDialog = builder.create();
	    
	    // The positive button exists only once the dialog is shown. Its initial disabled state is
	    // therefore set in onShow, not here.
	    alertDialog.setOnShowListener(this);
	      
	    return alertDialog;
	}
	
	// Refresh UI after input valid status changes
	
	public void refreshUI() {
		
		// Username many colours changed

		// Username hint, extended when the username contains invalid characters
		String usernameLimitString = getString(R.string.reg_username_limits_label);
		// Recolours every field from the current flags and sets the button. The character-type
		// hint is appended only when the username has invalid characters; a name that is too short
		// is only shown in red.
		if(!mValidUsernamePunctuation)
			usernameLimitString += (" " + this.getString(R.string.reg_username_char_type_limit));
		
		mUsernameLimitTextView.setText(usernameLimitString);
		
		// Label, field and hint share one colour: black when both username checks pass,
		// holo_red_dark otherwise.
		if(mValidUsernameMinChar && mValidUsernamePunctuation) {
			
			int colour = this.getResources().getColor(android.R.color.black);
			
			mUsernameLabelTextView.setTextColor(colour);
			mUsernameEditText.setTextColor(colour);
			mUsernameLimitTextView.setTextColor(colour);
		}
		else {
			
			int colour = this.getResources().getColor(android.R.color.holo_red_dark);
			
			mUsernameLabelTextView.setTextColor(colour);
			mUsernameEditText.setTextColor(colour);
			mUsernameLimitTextView.setTextColor(colour);
		}
		if(debugLog) {
			
			Log.d(TAG, "refreshUI: username min_char = " + mValidUsernameMinChar +
					", username punctuation = " + mValidUsernamePunctuation);
		}
		
		// E-mail many colours changed
		
		if(mValidEmail) {
			
			int colour = this.getResources().getColor(android.R.color.black);
			
			mEmailTextView.setTextColor(colour);
			mEmailEditText.setTextColor(colour);
		}
		else {

			int colour = this.getResources().getColor(android.R.color.holo_red_dark);
			
			mEmailTextView.setTextColor(colour);
			mEmailEditText.setTextColor(colour);
		}
		if(debugLog) {
			
			Log.d(TAG, "refreshUI: e-mail = " + mValidEmail);
		}
		
		// Password many colours changed
		
		if(mValidPassword) {

			int colour = this.getResources().getColor(android.R.color.black);
			
			mPasswordTextView.setTextColor(colour);
			mPasswordEditText.setTextColor(colour);
			mPasswordLimitTextView.setTextColor(colour);
		}
		else {

			int colour = this.getResources().getColor(android.R.color.holo_red_dark);
			
			mPasswordTextView.setTextColor(colour);
			mPasswordEditText.setTextColor(colour);
			mPasswordLimitTextView.setTextColor(colour);
		}
		if(debugLog) {
			
			Log.d(TAG, "refreshUI: password = " + mValidPassword);
		}
		
		// Enable positive button
		
		if(mValidUsernameMinChar && mValidUsernamePunctuation && mValidEmail && mValidPassword
				&& mUsernameEditText.length() > 0 && mEmailEditText.length() > 0
				&& mPasswordEditText.length() > 0)
			enableRegisterButton(true);
		else
			enableRegisterButton(false);
	}
	
	// ON SHOW
	
	@Override
	public void onShow(DialogInterface dialog) {
		
		/**
		 * The register button stays disabled until all fields have
		 * been entered and validated.
		 */
		enableRegisterButton(false);
	}
	
	// ENABLE BUTTON
	
	private void enableRegisterButton(boolean enable) {
		
		// Called from onShow and after every text change. It relies on getDialog() being the
		// AlertDialog built above, with its buttons already created.
		if(debugLog) {
			
			Log.d(TAG, "enableRegisterButton(" + enable + ")");
		}
		
		((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
	}
	
	// USERNAME TEXT WATCHER

	private class UsernameWatcher implements TextWatcher {
		
		/**
		 * This shadows the outer TAG, so log lines from this watcher carry "UsernameWatcher".
		 * Logging here is gated by the outer debugLogAfterTextChanged.
		 */
		private static final String TAG = "UsernameWatcher";
		private static final boolean debugLog = false;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) { /* Do nothing */ }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) { /* Do nothing */ }

		@Override
		public void afterTextChanged(Editable s) {
			
			/**
			 * Username requires minimum 3 characters and is validated for 
			 * containing invalid characters. If validation passes set valid 
			 * status to true, and enable register button if 
			 * e-mail and password are also valid.
			 */
			
			if(s.length() >= USERNAME_MIN_CHAR)
				mValidUsernameMinChar = true;
			else
				mValidUsernameMinChar = false;
			
			// Length and character checks are separate flags. This lets refreshUI add the
			// character hint only when the character check fails. For example, "ab" fails only the
			// 3-character minimum if its characters are allowed.
			if(Validator.INSTANCE.isValidZombieLinkUsername(s.toString()))
				mValidUsernamePunctuation = true;
			else
				mValidUsernamePunctuation = false;
			
			if(debugLogAfterTextChanged) {
				
				Log.d(TAG, "afterTextChanged: " + s + 
						" = " + mValidUsernameMinChar + ", " + mValidUsernamePunctuation);
			}
			
			refreshUI();
		}
	}
	
	// E-MAIL TEXT WATCHER
	
	private class EmailWatcher implements TextWatcher {
		
		/**
		 * This shadows the outer TAG, so log lines from this watcher carry "EmailWatcher".
		 */
		private static final String TAG = "EmailWatcher";
		private static final boolean debugLog = false;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) { /* Do nothing */ }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) { /* Do nothing */ }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			/**
			 * E-mail is checked by the Validator. If validation passes
			 * set valid status to true, and enable register button if
			 * username and password are also valid.
			 */
			
			if(Validator.INSTANCE.isEmailAddress(s.toString()))
				mValidEmail = true;
			else
				mValidEmail = false;
			
			if(debugLogAfterTextChanged) {
				
				Log.d(TAG, "afterTextChanged: " + s + " = " + mValidEmail);
			}
			
			refreshUI();
		}
	}
	
	// PASSWORD TEXT WATCHER
	
	private class PasswordWatcher implements TextWatcher {
		
		/**
		 * This shadows the outer TAG, so log lines from this watcher carry "PasswordWatcher".
		 */
		private static final String TAG = "PasswordWatcher";
		private static final boolean debugLog = false;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) { /* Do nothing */ }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, 
				int after) { /* Do nothing */ }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			/**
			 * Password requires minimum 6 characters. If validation
			 * passes set valid status to true, and enable register button if 
			 * username and e-mail are also valid.
			 */
			
			if(s.length() >= PASSWORD_MIN_CHAR)
				mValidPassword = true;
			else
				mValidPassword = false;
			
			// Only the validity flag is logged, never the password text. The only rule is length:
			// "abcde" fails, "abcdef" passes.
			if(debugLogAfterTextChanged) {
				
				Log.d(TAG, "afterTextChanged: password = " + mValidPassword);
			}
			
			refreshUI();
		}
	}
	
	// USER INPUT GETTERS

	public String getUsername() {
		
		// Username and email are sent trimmed. The password is sent exactly as typed, including
		// any surrounding spaces.
		return mUsernameEditText.getText().toString().trim();
	}
	
	public String getEmail() {
		
		return mEmailEditText.getText().toString().trim();
	}
	
	public String getPassword() {
		
		return mPasswordEditText.getText().toString();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(debugLog) {
			
			Log.d(TAG, "Dialog dismissed, user: " + getUsername() + ", email: " + getEmail());
		}
		
		// The negative case does nothing itself. AlertDialog dismisses the dialog after either
		// button.
		switch (which) {
		case AlertDialog.BUTTON_POSITIVE: {

			// The host must be ZombiesRunMainActivity for this cast to succeed.
			ZombiesRunMainActivity zombieRunMainActivity = (ZombiesRunMainActivity)getActivity();
			zombieRunMainActivity.getZombieLinkService().startRegistration(getUsername(), 
				getEmail(), getPassword());
		}
			break;
			
		case AlertDialog.BUTTON_NEGATIVE: 
			
			break;
		}
	}
}
