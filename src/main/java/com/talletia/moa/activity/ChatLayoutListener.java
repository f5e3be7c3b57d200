/*
 * On every global layout pass, compares the window root height with the chat layout height and
 * swaps the input field background. A difference above 100 pixels selects the pressed background;
 * anything else selects the normal one.
 */
package com.talletia.moa.activity;

import android.view.ViewTreeObserver;

import com.talletia.moa.R;

class ChatLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final GroupChattingActivity activity;
	
	ChatLayoutListener(GroupChattingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
		activity.findViewById(R.id.ll_bottom_view).postInvalidate();
		int heightDiff = activity.chatLayout.getRootView().getHeight() - activity.chatLayout.getHeight();
		// For example, a root of 1920 and a chat layout of 1100 differ by 820, so the pressed
		// style is used. Equal heights give 0 and the plain style.
		if (heightDiff > 100) { 
			activity.inputEdit.setBackgroundResource(R.drawable.bg_edittext_pressed);  
		} else {
			activity.inputEdit.setBackgroundResource(R.drawable.bg_edittext); 
		}
	}

}
