package com.talletia.moa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * The bubble of a chat message. While touch is enabled (a snap picture is being held open) the
 * list around it may not take the touch over to scroll.
 */
public class TouchLayout extends LinearLayout {

	private boolean touchEnable;

	public TouchLayout(Context context) {
		super(context);
	}

	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEnable(boolean enable) {
		this.touchEnable = enable;
	}

	public boolean isTouchEnable() {
		return touchEnable;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ViewParent parent = getParent();
		if (parent != null) {
			int action = ev.getAction();
			parent.requestDisallowInterceptTouchEvent(touchEnable
					&& action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
