/*
 * On every layout pass, redraws the bottom view and picks the input box background from the input
 * mode and the apparent keyboard height.
 */
package com.talletia.moa.activity;

import android.view.ViewTreeObserver;

import com.talletia.moa.R;

class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final ChattingActivity activity;

	LayoutChangeListener(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		activity.findViewById(R.id.ll_bottom_view).postInvalidate();
		// This is the height the chat layout loses to the root. For example, 1920 minus 1100 gives
		// 820, which exceeds 100 and selects the pressed background.
		int keyboardHeight = activity.chatLayout.getRootView().getHeight()
				- activity.chatLayout.getHeight();

		// Mode 2 takes precedence over the keyboard check.
		if (activity.inputMode == 2) {
			activity.inputEdit
					.setBackgroundResource(R.drawable.bg_red_edittext);
		} else if (keyboardHeight > 100) {
			activity.inputEdit
					.setBackgroundResource(R.drawable.bg_edittext_pressed);
		} else {
			activity.inputEdit.setBackgroundResource(R.drawable.bg_edittext);
		}

	}
}
