package com.talletia.moa.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;

/**
 * Saves the user's new nickname in the group on the server, then locally, and hands it back to the group settings screen.
 */
class GroupNickNameSaveRunnable implements Runnable {

	final ModifyGroupMyNickNameActivity activity;
	final ProgressDialog progressDialog;

	GroupNickNameSaveRunnable(ModifyGroupMyNickNameActivity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		final String value = activity.nicknameInput.getText().toString().trim();
		String groupJid = activity.getIntent().getStringExtra("jid");
		boolean saved = false;
		try {
			saved = MOAServiceImpl.getInstance().modifyGroupMyNickName(groupJid, value);
			if (saved) {
				ChatDatabaseHelper.getInstance(activity).setMyNickname(groupJid, value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final boolean done = saved;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (done) {
					activity.setResult(Activity.RESULT_OK, new Intent().putExtra("group_nickname", value));
					activity.finish();
				} else {
					activity.app.showToast(R.string.toast_setting_failed);
				}
			}
		});
	}
}
