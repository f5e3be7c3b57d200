/*
 * Base view for page drawing layers. It holds the page size, the scale and a CanvasEventListener,
 * and uses the listener to fit a canvas to the page and to map rects between document and screen
 * coordinates with the current display matrix. fitCanvas and fitCanvasToPage need the listener to
 * be set. The mapping methods fall back to the rounded input when no matrix is available.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.util.Size;

public class PageDrawView extends View {
	protected Size pageSize;
	protected float scale;
	protected CanvasEventListener canvasListener;
	private Matrix invertedMatrix;

	public void setPageSize(Size newSize) {
		pageSize = newSize;
	}
	public void setScale(float newScale) {
		scale = newScale;
	}

	public void setOnCanvasEventListener(CanvasEventListener canvasEventListener) {
		canvasListener = canvasEventListener;
	}

	public PageDrawView(Context context) {
		super(context);
	}

	public static interface CanvasEventListener {
		Size getPageSize();

		boolean isEditable();

		boolean isDrawEnabled();

		/** Fills the given rect; its top offset is excluded from the fitted height. */
		void getVisibleRect(Rect tmpRect);

		Matrix getCurrentDisplayMatrix();
        Matrix getCurrentDrawMatrix();
	}

	/**
	 * Scales uniformly by the smaller of the width and height ratios and centers the page along
	 * the other axis. For example, a 1000x1600 canvas with a top of 100 and a 500x500 page gives
	 * sw=2 and sh=3, so the canvas scales by 2 and shifts down by (3-2)*500/2=250.
	 */
	protected void fitCanvas(Canvas canvas, float w, float h) {
		final float vh = canvas.getHeight();
		final float vw = canvas.getWidth();
        Rect rect = new Rect();
        canvasListener.getVisibleRect(rect);
		float sw = vw / w;
		float sh = (vh-rect.top) / h;
		if (sw > sh) {
			canvas.translate(((sw - sh) * w / 2), 0);
			canvas.scale(sh, sh);
		} else {
			canvas.translate(0, ((sh - sw) * h / 2));
			canvas.scale(sw, sw);
		}
	}

	protected void fitCanvasToPage(Canvas canvas) {
		Size size = canvasListener.getPageSize();
		fitCanvas(canvas, size.width, size.height);
	}

	public Matrix getDisplayMatrix() {
		return canvasListener == null ? null : canvasListener.getCurrentDisplayMatrix();
	}

    public Matrix getDrawMatrix() {
        return canvasListener == null ? null : canvasListener.getCurrentDrawMatrix();
    }

	/**
	 * Maps docRect in place through the inverse display matrix. The rounded input is kept when
	 * there is no matrix, when the matrix cannot be inverted, or when the mapped rect is not
	 * axis-aligned.
	 */
	public Rect toPageRect(RectF docRect) {
		Matrix m = getDisplayMatrix();
		Rect pageRect = new Rect();
		docRect.round(pageRect);
		if (m == null) {
			return pageRect;
		}
		invertedMatrix = new Matrix();
		if (m.invert(invertedMatrix)) {
			if (invertedMatrix.mapRect(docRect)) {
				docRect.round(pageRect);
			}
		}
		return pageRect;
	}

	/**
	 * Works on a copy, so docRect is left unchanged. roundOut grows the rect to whole pixels; for
	 * example, 1.2 to 3.5 becomes 1 to 4.
	 */
	public Rect toScreenRect(RectF docRect) {
		RectF rect = new RectF(docRect);
		Rect screenRect = new Rect();
		Matrix m = getDisplayMatrix();
		if (m != null) {
			m.mapRect(rect);
		}
		rect.roundOut(screenRect);
		return screenRect;
	}
}
