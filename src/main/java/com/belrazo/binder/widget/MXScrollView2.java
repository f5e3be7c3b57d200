/*
 * A ScrollView that stops intercepting a gesture once its summed horizontal movement exceeds its
 * summed vertical movement.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MXScrollView2 extends ScrollView {
	private float lastX;
	private float lastY;
	private float totalDy;
	private float totalDx;
	
	public MXScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The totals are per gesture and start fresh on each down event.
			totalDy = totalDx = 0;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float curX = ev.getX();
			float curY = ev.getY();
			// Absolute steps are summed, so back-and-forth motion adds up. Moves of (+10, +3) then
			// (-8, -4) give totalDx 18 and totalDy 7, so the view does not intercept.
			totalDx += Math.abs(curX - lastX);
			totalDy += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			// Leave mostly horizontal drags to the children
			if (totalDx > totalDy) {
				// Returning early also keeps the base class from seeing this move event.
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
