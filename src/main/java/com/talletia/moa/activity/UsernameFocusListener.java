/*
 * Focus listener for the user id field that records focus in the activity's showClearIcon. It
 * shows the clear icon on the right only while the field is focused and has text.
 */
package com.talletia.moa.activity;

import android.view.View;

class UsernameFocusListener implements View.OnFocusChangeListener {

	final LoginActivity activity;
	
	UsernameFocusListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.showClearIcon = hasFocus;
		if (hasFocus && activity.idInput.getText().length() > 0) {
			activity.idInput.setCompoundDrawables(null, null,
					activity.clearIcon, null);
		} else {
			activity.idInput.setCompoundDrawables(null, null, null, null);
		}
	}

}
