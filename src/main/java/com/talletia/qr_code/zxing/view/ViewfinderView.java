package com.talletia.qr_code.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Laid over the camera preview: darkens all but a square in the middle, where the code is to be
 * held, and marks the points of a code the decoder has found.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x99000000;
	private static final int FRAME_COLOR = Color.WHITE;
	private static final int POINT_COLOR = 0xFFFFC107;
	private static final int MAX_POINTS = 20;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> points = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Draws the viewfinder again, without the points of the last frame. */
	public void drawViewfinder() {
		synchronized (points) {
			points.clear();
		}
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (points) {
			if (points.size() < MAX_POINTS) {
				points.add(point);
			}
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(POINT_COLOR);
		synchronized (points) {
			for (ResultPoint p : points) {
				canvas.drawCircle(p.getX(), p.getY(), 6f, paint);
			}
		}
	}
}
