/*
 * Hides the on-screen keyboard for an activity, either for whichever view has focus or for a view
 * the caller passes in.
 */
package com.talletia.moa.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
	private Activity activity;

	public KeyboardHelper(Activity activity) {
		this.activity = activity;
	}

	public void hideKeyboard() {
		// If nothing in the activity has focus, nothing happens.
		View view = activity.getCurrentFocus();

		if (view != null) {
			hideSoftInput(view);
		}
	}

	public void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
