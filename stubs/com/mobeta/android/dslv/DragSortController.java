package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for DragSortListView's touch controller: a press (or, in ON_LONG_PRESS mode, a long
 * press) on a row's drag handle starts dragging that row; moving carries it and lifting drops it.
 */
public class DragSortController extends SimpleFloatViewManager implements View.OnTouchListener {
	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int ON_LONG_PRESS = 2;

	private final DragSortListView listView;
	private final GestureDetector detector;
	private int dragHandleId;
	private int dragInitMode = ON_DOWN;
	private boolean sortEnabled = true;
	private MotionEvent downEvent;

	public DragSortController(DragSortListView listView) {
		super(listView);
		this.listView = listView;
		detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (dragInitMode == ON_LONG_PRESS) {
					tryStartDrag(e);
				}
			}
		});
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	/** The list position a touch starts dragging, or -1 for none. */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/** The list position whose drag handle (or, with no handle id, whose row) the touch is on, or -1. */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = listView.pointToPosition(x, y);
		if (position == DragSortListView.INVALID_POSITION) {
			return -1;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		if (row == null) {
			return -1;
		}
		if (dragHandleId == 0) {
			return position;
		}
		View handle = row.findViewById(dragHandleId);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return -1;
		}
		Rect rect = new Rect();
		handle.getHitRect(rect);
		View parent = (View) handle.getParent();
		while (parent != null && parent != row) {
			rect.offset(parent.getLeft(), parent.getTop());
			parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
		}
		rect.offset(row.getLeft(), row.getTop());
		return rect.contains(x, y) ? position : -1;
	}

	private void tryStartDrag(MotionEvent ev) {
		if (!sortEnabled) {
			return;
		}
		int position = startDragPosition(ev);
		if (position < 0) {
			return;
		}
		View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
		int deltaY = row != null ? (int) ev.getY() - row.getTop() : 0;
		if (listView.startDrag(position, deltaY)) {
			listView.continueDrag((int) ev.getX(), (int) ev.getY());
		}
	}

	public boolean onTouch(View v, MotionEvent ev) {
		detector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downEvent = MotionEvent.obtain(ev);
			if (dragInitMode == ON_DOWN) {
				tryStartDrag(ev);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!listView.isDragging() && dragInitMode == ON_DRAG && downEvent != null) {
				tryStartDrag(downEvent);
			}
			listView.continueDrag((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listView.isDragging()) {
				listView.stopDrag((int) ev.getX(), (int) ev.getY());
				return true;
			}
			break;
		default:
			break;
		}
		return listView.isDragging();
	}
}
