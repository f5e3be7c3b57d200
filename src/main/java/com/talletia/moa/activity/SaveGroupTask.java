/*
 * Runnable that sends the group's save flag to the server, "1" when addGroupChecked is set and "0"
 * otherwise; on success it stores the same flag locally and posts the UI update.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

class SaveGroupTask implements Runnable {

	final GroupChatSettingActivity activity;
	final View view;

	SaveGroupTask(GroupChatSettingActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	@Override
	public void run() {
		boolean result = MOAServiceImpl.getInstance().saveGroup(
				activity.groupJid, activity.addGroupChecked ? "1" : "0");
		// The dialog closes before the result is checked, so a failed save only closes it.
		activity.progressDialog.dismiss();
		if (result) {
			ChatDatabaseHelper.getInstance(activity).updateGroupSaveState(
					activity.groupJid, activity.addGroupChecked ? "1" : "0");
			activity.runOnUiThread(new SaveGroupUiTask(this));

		}
	}
}
