/*
 * Dialog button handler that does nothing, so pressing the button only closes the dialog.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ChatSettingActivity activity;

	NoOpClickListener(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// NO OP
	}
}
