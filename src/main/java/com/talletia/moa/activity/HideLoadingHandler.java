/*
 * Any message hides the chatting activity's bottom panel and turns soft-input adjusting off
 * through BaseUtil; the message content is ignored.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

class HideLoadingHandler extends Handler {
	final ChattingActivity activity;

	HideLoadingHandler(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		activity.bottomLayout.setVisibility(View.GONE);

		BaseUtil.setSoftInputAdjust(activity, false);
	};
}
