/*
 * Each touch hides the soft keyboard, collapses a visible bottom panel and refreshes the send
 * buttons. On finger release it also ends a snap preview by resetting the shared BaseUtil snap
 * state, hiding the snap views and leaving full-screen mode.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.talletia.moa.util.BaseUtil;

class ChatTouchListener implements View.OnTouchListener {
	final ChattingActivity activity;

	ChatTouchListener(ChattingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		BaseUtil.hideSoftInput(activity, v);
		if (activity.bottomLayout.getVisibility() == View.VISIBLE) {
			activity.hideInputPanels();
		}
		activity.updateSendButtons();
		if(event.getAction() == MotionEvent.ACTION_UP){
			// These static BaseUtil fields are reset on every release, even when no preview is
			// visible.
			BaseUtil.snapTouchReleased = true;
			BaseUtil.currentSnapMessage = null;
			if(activity.snapLayout.getVisibility() == View.VISIBLE)
			{
				activity.snapImage.setImageBitmap(null);
				activity.chatProgressBar.setVisibility(View.GONE);
				activity.snapLayout.setVisibility(View.GONE);
				activity.loadProgressLayout.setVisibility(View.GONE);
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
		// Returning false lets the view process the touch as well.
		return false;
	}
}
