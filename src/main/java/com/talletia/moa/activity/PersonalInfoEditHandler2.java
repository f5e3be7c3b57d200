/*
 * Handles a personal info edit result after dismissing dialog 0. What 0 shows a failure toast and
 * keeps the screen open; any other value shows success and finishes with RESULT_OK.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talletia.moa.R;

class  PersonalInfoEditHandler2 extends Handler{

	final SysPersonalInfoEditActivity activity;

	@Override
	public void handleMessage(Message msg) {
		activity.dismissDialog(0);
		if (msg.what == 0) {
			Toast.makeText(activity.mContext, R.string.str_personal_info_edit_fail, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity.mContext, R.string.str_personal_info_edit_ok, Toast.LENGTH_LONG).show();
			// The caller sees the edit as applied before this screen closes.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	PersonalInfoEditHandler2(SysPersonalInfoEditActivity  activity){
		this.activity = activity;
	}
}
