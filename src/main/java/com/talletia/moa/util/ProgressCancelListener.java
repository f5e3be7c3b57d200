/*
 * Runs when the update progress dialog is cancelled. It clears showResult so UpdateHandler opens
 * no result screen, posts 4000, and clears the app's stored version info.
 */
package com.talletia.moa.util;

import android.content.DialogInterface;

import com.talletia.moa.MOAApp;

class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final UpdateChecker owner;
	ProgressCancelListener(UpdateChecker updateChecker) {
		this.owner = updateChecker;
	}

	public void onCancel(DialogInterface dialog) {
		owner.showResult = false;
		if (owner.handler != null) {
			owner.handler
					.sendEmptyMessage(4000);
		}
		MOAApp.getMOAContext().setVersionInfo(null);

	}
};
