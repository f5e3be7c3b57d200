/*
 * Fetches the chat background drawable through BaseUtil in run(); the callback stores it on the
 * activity and sets it as the chat layout's background.
 */
package com.talletia.moa.activity;

import android.graphics.drawable.Drawable;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.util.BaseUtil;

class AvatarLoadTask implements ResultTask {
	final ChattingActivity activity;

	AvatarLoadTask(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public Object run() {
		return BaseUtil.getChatBackground(activity);
	}

	@Override
	public void loadedCallback(Object result) {
		// Nothing changes when no drawable came back or the layout is gone.
		if (result != null && activity.chatLayout != null) {
			activity.chatBackground = (Drawable) result;
			activity.chatLayout
					.setBackgroundDrawable(activity.chatBackground);
		}
	}
}
