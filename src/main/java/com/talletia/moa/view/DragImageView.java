package com.talletia.moa.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An image that can be dragged with one finger and zoomed with two. When let go smaller than the
 * screen, it grows back to the screen's width in a few frames.
 */
public class DragImageView extends ImageView {

	private Activity mActivity;
	private int screenW;
	private int screenH;
	private int startW = -1;
	private int startH = -1;
	private float lastX;
	private float lastY;
	private float startDistance;
	private int mode;
	private final DragFrameHandler frameHandler = new DragFrameHandler(this);

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity activity) {
		this.mActivity = activity;
	}

	public void setScreen_W(int screenW) {
		this.screenW = screenW;
	}

	public void setScreen_H(int screenH) {
		this.screenH = screenH;
	}

	@Override
	public boolean setFrame(int l, int t, int r, int b) {
		return super.setFrame(l, t, r, b);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (startW < 0) {
			startW = right - left;
			startH = bottom - top;
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 1;
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				mode = 2;
				startDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				setFrame(getLeft() + dx, getTop() + dy, getRight() + dx, getBottom() + dy);
				lastX = event.getRawX();
				lastY = event.getRawY();
			} else if (mode == 2 && event.getPointerCount() >= 2 && startDistance > 10f) {
				float scale = distance(event) / startDistance;
				int w = (int) (getWidth() * scale);
				int h = (int) (getHeight() * scale);
				int cx = (getLeft() + getRight()) / 2;
				int cy = (getTop() + getBottom()) / 2;
				setFrame(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
				startDistance = distance(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			if (startW > 0 && getWidth() < startW) {
				restoreSize();
			}
			break;
		}
		return true;
	}

	/** Grows the image back to the size of its first layout, centred on the screen. */
	private void restoreSize() {
		int width = screenW > 0 ? screenW : startW;
		int height = screenH > 0 ? screenH : startH;
		int steps = 5;
		int l = getLeft(), t = getTop(), r = getRight(), b = getBottom();
		int tl = (width - startW) / 2, tt = (height - startH) / 2;
		for (int i = 1; i <= steps; i++) {
			Integer[] frame = { l + (tl - l) * i / steps, t + (tt - t) * i / steps,
					r + (tl + startW - r) * i / steps, b + (tt + startH - b) * i / steps };
			frameHandler.postDelayed(new FrameRunnable(frameHandler, frame), i * 20L);
		}
	}

	/** Posts the frames of the grow-back on the UI thread. */
	static class DragFrameHandler extends Handler {
		final DragImageView dragImageView;

		DragFrameHandler(DragImageView dragImageView) {
			this.dragImageView = dragImageView;
		}
	}
}
