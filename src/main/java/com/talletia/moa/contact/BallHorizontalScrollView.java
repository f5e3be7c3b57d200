package com.talletia.moa.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The scrolling row of the contacts' navigation bar (the path of departments opened).
 */
public class BallHorizontalScrollView extends HorizontalScrollView {

	public BallHorizontalScrollView(Context context) {
		super(context);
	}

	public BallHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
