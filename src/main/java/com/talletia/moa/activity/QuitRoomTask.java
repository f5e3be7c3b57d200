/*
 * Runnable for leaving a group chat: without network it posts an error toast; otherwise it asks
 * the server to quit for the current user's jid and, on success, clears the local group data,
 * cancels chat notifications, broadcasts the change and closes the activity.
 */
package com.talletia.moa.activity;

import android.app.ProgressDialog;
import android.content.Intent;

import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

class QuitRoomTask implements Runnable {

	final GroupChatSettingActivity activity;
	final ProgressDialog progressDialog;

	QuitRoomTask(GroupChatSettingActivity activity,
			ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		if (!BaseUtil.isNetworkAvailable(activity)) {
			activity.runOnUiThread(new NetworkErrorToastTask(this));
			progressDialog.dismiss();
		} else {
			boolean result = MOAServiceImpl.getInstance().quitRoom(
					activity.groupJid, UserInfo.getInstance().getJid());

			// The local group record is deleted, messages are cleared and broadcasts sent only if
			// the server confirms the quit; quitRoom has shown the error otherwise.
			if (!result) {
				progressDialog.dismiss();
				return;
			}
			ChatDatabaseHelper.getInstance(activity).deleteGroup(
					activity.groupJid);
			BaseUtil.cancelChatNotification(activity.mContext);
			ChatDatabaseHelper.getInstance(activity).deleteSessionMessages(
					activity.groupJid, 2);
			// GROUP_QUIT carries all extras of the intent that opened this screen, while
			// GROUP_UPDATED carries only the group jid.
			activity.sendBroadcast(new Intent(
					BroadcastActions.GROUP_QUIT)
					.putExtras(activity.getIntent()));
			activity.sendBroadcast(new Intent(
					BroadcastActions.GROUP_UPDATED).putExtra("jid",
					activity.groupJid));
			// The progress dialog is dismissed on each of the three paths, offline, failed and
			// successful, before the task ends.
			progressDialog.dismiss();
			activity.finish();
		}

	}

}
