/*
 * Any touch makes the chatting activity prepare its input panel; returning false leaves the event
 * to the view's own handling.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchHideListener implements View.OnTouchListener {
	final ChattingActivity activity;

	ChatTouchHideListener(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.prepareInputPanel();
		return false;
	}
}
