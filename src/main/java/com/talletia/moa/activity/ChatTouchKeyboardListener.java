/*
 * Forwards each touch on the input to the chat activity's onInputTouched. It returns false so the
 * event is not consumed.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchKeyboardListener implements View.OnTouchListener {

	final GroupChattingActivity activity;
	
	ChatTouchKeyboardListener(GroupChattingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.onInputTouched();
		return false;
	}

}
