/*
 * Focus listener for the password field that records focus in the activity's showClearIcon. It
 * shows the clear icon on the right only while the field is focused and has text.
 */
package com.talletia.moa.activity;

import android.view.View;

class PasswordFocusListener implements View.OnFocusChangeListener {

	final LoginActivity activity;
	
	PasswordFocusListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		activity.showClearIcon = hasFocus;
		if (hasFocus && activity.pwdInput.getText().length() > 0) {
			activity.pwdInput.setCompoundDrawables(null, null,
					activity.clearIcon, null);
		} else {
			activity.pwdInput.setCompoundDrawables(null, null, null, null);
		}		
	}

}
