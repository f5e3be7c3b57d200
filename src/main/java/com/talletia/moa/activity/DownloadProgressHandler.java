/*
 * Handler that writes download progress into the activity's percent view: msg.what, for example
 * 42, becomes "42" followed by the downloading string resource.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.talletia.moa.R;

@SuppressLint("HandlerLeak")
class DownloadProgressHandler extends Handler {

	final DownloadVersionActivity activity;

	DownloadProgressHandler(DownloadVersionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.percentView.setText(msg.what
				+ activity.getResources().getString(
						R.string.str_downloading));
	}
}
