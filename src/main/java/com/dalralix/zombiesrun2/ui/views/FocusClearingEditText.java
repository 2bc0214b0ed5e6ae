/*
 * An EditText that gives up its focus when the back key reaches it before the input method handles
 * the key. The event still goes on to the superclass, so normal back handling continues.
 */
package com.dalralix.zombiesrun2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class FocusClearingEditText extends EditText {

	public FocusClearingEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FocusClearingEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FocusClearingEditText(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Both the key-down and the key-up back events reach this method, so clearFocus can run
		// twice.
		if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			Log.i("FinishNotifyingEditText", "back key press detected");
			clearFocus();
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
