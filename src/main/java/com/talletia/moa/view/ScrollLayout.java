package com.talletia.moa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one page each, and pages between them by a horizontal swipe
 * or by snapToPage.
 */
public class ScrollLayout extends ViewGroup {

	private final Scroller scroller;
	private final int touchSlop;
	private int currentPage;
	private float downX;
	private float lastX;
	private boolean dragging;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
		scrollTo(currentPage * width, 0);
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/** Moves to the given page, kept within the pages there are. */
	public void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		currentPage = page;
		int dx = page * getWidth() - getScrollX();
		if (dx != 0) {
			scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			downX = lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - ev.getX()), 0);
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int width = Math.max(1, getWidth());
			float moved = downX - ev.getX();
			int page = currentPage;
			if (moved > width / 4f) {
				page++;
			} else if (moved < -width / 4f) {
				page--;
			}
			snapToPage(page);
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
