package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Replacement for the DragSortListView widget (not served): a ListView in which a row can be
 * dragged, shown as the float view its FloatViewManager makes, and dropped on another row; the
 * DropListener then hears the two positions. Touches reach it through DragSortController.
 */
public class DragSortListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point location, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private DropListener dropListener;
	private FloatViewManager floatViewManager;
	private boolean dragEnabled = true;
	private View floatView;
	private int srcPosition = INVALID_POSITION;
	private int touchOffsetY;
	private final Point floatLocation = new Point();
	private final Point touchLocation = new Point();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public boolean isDragging() {
		return floatView != null;
	}

	/** Starts dragging the row at position (a list position), touched deltaY below its top. */
	public boolean startDrag(int position, int deltaY) {
		if (!dragEnabled || floatViewManager == null || floatView != null) {
			return false;
		}
		View view = floatViewManager.onCreateFloatView(position);
		if (view == null) {
			return false;
		}
		int height = view.getLayoutParams() != null && view.getLayoutParams().height > 0
				? view.getLayoutParams().height : 0;
		view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				height > 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		floatView = view;
		srcPosition = position;
		touchOffsetY = deltaY;
		invalidate();
		return true;
	}

	void continueDrag(int x, int y) {
		if (floatView == null) {
			return;
		}
		touchLocation.set(x, y);
		floatLocation.set(0, y - touchOffsetY);
		floatViewManager.onDragFloatView(floatView, floatLocation, touchLocation);
		invalidate();
	}

	void stopDrag(int x, int y) {
		if (floatView == null) {
			return;
		}
		int to = pointToPosition(x, y);
		if (to == INVALID_POSITION) {
			to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		View view = floatView;
		floatView = null;
		floatViewManager.onDestroyFloatView(view);
		invalidate();
		int from = srcPosition;
		srcPosition = INVALID_POSITION;
		if (dropListener != null && from != INVALID_POSITION && to != INVALID_POSITION) {
			dropListener.drop(from - getHeaderViewsCount(), to - getHeaderViewsCount());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			canvas.translate(floatLocation.x, floatLocation.y);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
