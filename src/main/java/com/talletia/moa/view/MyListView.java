package com.talletia.moa.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.moa.R;

/**
 * A list that loads more when pulled down at its top: releasing after a pull longer than the
 * header asks the listener to refresh, and onRefreshComplete ends it.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULLING = 1;
	private static final int REFRESHING = 2;

	private OnRefreshListener refreshListener;
	private final TextView headerView;
	private int headerHeight;
	private int state = DONE;
	private float startY = -1;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.DKGRAY);
		headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		headerView.setText(R.string.str_loading);
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** Hides the header again once the listener has loaded what it wanted. */
	public void onRefreshComplete() {
		state = DONE;
		headerView.setPadding(0, -headerHeight, 0, 0);
	}

	boolean isRefreshing() {
		return state == REFRESHING;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && getFirstVisiblePosition() == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					int pulled = (int) ((ev.getY() - startY) / 2);
					if (pulled > 0) {
						state = PULLING;
						headerView.setPadding(0, pulled - headerHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULLING) {
					if (startY >= 0 && (ev.getY() - startY) / 2 >= headerHeight) {
						state = REFRESHING;
						headerView.setPadding(0, 0, 0, 0);
						refreshListener.onRefresh();
					} else {
						onRefreshComplete();
					}
				}
				startY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setAdapter(android.widget.ListAdapter adapter) {
		super.setAdapter(adapter);
		headerView.setVisibility(View.VISIBLE);
	}
}
