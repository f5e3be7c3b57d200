/*
 * Dialog button listener tied to an AppListActivity; its onClick ignores both the dialog and the
 * pressed button index, so a click changes nothing in the activity.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

class AppListDialogClickListener implements
		android.content.DialogInterface.OnClickListener {
	final AppListActivity activity;

	AppListDialogClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
