package com.talletia.moa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.talletia.moa.async.GridLayoutListener;

/**
 * A RelativeLayout that reports when its bounds change after the first layout, e.g. when the soft
 * keyboard shrinks or restores the window.
 */
public class SellRelativeLayout extends RelativeLayout {

	private GridLayoutListener screenListener;
	private int lastTop = -1;
	private int lastBottom = -1;

	public SellRelativeLayout(Context context) {
		super(context);
	}

	public SellRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SellRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScreenChange(GridLayoutListener listener) {
		this.screenListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (lastBottom >= 0 && (t != lastTop || b != lastBottom) && screenListener != null) {
			screenListener.onGridChanged(t, b, lastTop, lastBottom);
		}
		lastTop = t;
		lastBottom = b;
	}
}
