/*
 * Handles update-check results on the handler's thread. It dismisses any progress dialog, then,
 * unless showResult was cleared, opens UpdateVersionActivity with msg.what as the flag_hint extra.
 */
package com.talletia.moa.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talletia.moa.activity.UpdateVersionActivity;

class UpdateHandler extends Handler {
	final UpdateChecker owner;
	UpdateHandler(UpdateChecker updateChecker) {
		super();
		this.owner = updateChecker;
	}

	@Override
	public void handleMessage(Message msg) {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
		}

		if (!owner.showResult) {
			return;
		}

		Intent intent = new Intent(owner.context, UpdateVersionActivity.class);
		intent.putExtra("flag_hint", msg.what);
		owner.context.startActivity(intent);

	}
}
