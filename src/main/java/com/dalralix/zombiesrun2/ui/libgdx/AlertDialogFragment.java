package com.dalralix.zombiesrun2.ui.libgdx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.dalralix.zombiesrun.R;

/**
 * Dialog with a title, a message and an OK button that just closes it.
 */
public class AlertDialogFragment extends DialogFragment {

	private static final String TITLE_KEY = "title";
	private static final String MESSAGE_KEY = "message";

	/**
	 * The texts go into the arguments, so they survive the fragment being recreated.
	 */
	public static DialogFragment newInstance(String title, String message) {
		AlertDialogFragment frag = new AlertDialogFragment();

		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		args.putString(MESSAGE_KEY, message);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getString(TITLE_KEY))
				.setMessage(getArguments().getString(MESSAGE_KEY))
				.setPositiveButton(R.string.label_ok, null)
				.create();
	}
}
