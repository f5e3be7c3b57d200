/*
 * A LinearLayout that passes each size change on to an optional ResizeLayoutListener after the
 * base class has handled it.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MXResizeLinearLayout extends LinearLayout {

	public static interface ResizeLayoutListener
	{
		void onResized(int w, int h, int oldw, int oldh);
	}
	
	private ResizeLayoutListener resizeListener;
	public MXResizeLinearLayout(Context context) {
		super(context);
	}
	
	public MXResizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MXResizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnResizeListener(ResizeLayoutListener l)
	{
		resizeListener = l;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(resizeListener != null) {
			// Called on every size change, including the first layout, when oldw and oldh are 0.
			// With no listener set, nothing is called.
			resizeListener.onResized(w, h, oldw, oldh);
		}
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
