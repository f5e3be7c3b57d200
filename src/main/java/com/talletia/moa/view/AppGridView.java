/*
 * Arranges child views in a grid of three columns, giving each cell a third of this view's width
 * and height with a 5 pixel inset on every side. onMeasure sizes each child exactly to its inset
 * cell, and onLayout places child i in column i % 3 and row i / 3, so children fill the grid row
 * by row. The one-argument addView stops accepting children once nine are present.
 */
package com.talletia.moa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 应用程序内部网格列表，最大支持9个App来加载
 * 自定义组件
 */
public class AppGridView extends ViewGroup {

	private Context context;

	public AppGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// each child gets the cell that onLayout gives it: a third of each side, less 5 on every edge
		int itemWidth = Math.max(getMeasuredWidth() / 3 - 10, 0);
		int itemHeight = Math.max(getMeasuredHeight() / 3 - 10, 0);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Positions use integer thirds of the laid-out size; for example, with a width of 300,
		// child 4 sits in column 1 and row 1, spanning x 105 to 195, which is the 90-pixel width
		// onMeasure gave it.
		int itemWidth = (r - l) / 3;
		int itemHeight = (b - t) / 3;
		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			this.getChildAt(i).layout(((i % 3) * itemWidth) + 5,
					((i / 3) * itemHeight) + 5,
					((i % 3 + 1) * itemWidth) - 5,
					((i / 3 + 1) * itemHeight) - 5);
		}
	}

	@Override
	public void addView(View v) {
		// Only this one-argument overload checks the count; once nine children exist, further
		// views passed here are silently dropped.
		if(getChildCount() < 9){
			super.addView(v);
		}
	}

}
