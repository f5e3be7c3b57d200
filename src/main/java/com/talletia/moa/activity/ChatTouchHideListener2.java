/*
 * Touch listener that hides the soft keyboard and, if the bottom panel is visible, collapses it
 * along with the face, options and speak panels. It then lets the activity refresh its send
 * buttons.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

/**
 * 点击空白区域隐藏键盘
 * 
 *
 */
class ChatTouchHideListener2 implements View.OnTouchListener {

	final GroupChattingActivity activity;
	
	ChatTouchHideListener2(GroupChattingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		BaseUtil.hideSoftInput(activity, v);
		
		if (activity.bottomLayout.getVisibility() == View.VISIBLE) {
			activity.bottomLayout.setVisibility(View.GONE);
			activity.faceLayout.setVisibility(View.GONE);
			activity.optionsLayout.setVisibility(View.GONE);
			activity.speakLayout.setVisibility(View.GONE);
			
		}
		activity.updateSendButtons();
		// Returning false leaves the event unconsumed, so the touched view still gets its normal
		// handling.
		return false;
	}

}
