/*
 * Eraser gesture that keeps a short trail of recent touch points and, on each touch, asks the view
 * for the elements under the point. Those elements are added once each to erasedElements.
 * AnnotationManager reads that list through getErasedElements so erased elements are neither
 * converted nor annotated. hasContent reports whether anything was hit, and updatePath draws the
 * trail as a smoothed black line.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.element.SvgElement;

import java.util.ArrayList;

public class EraserTool extends FreehandAnnotation {

	private ArrayList<SvgElement> erasedElements = new ArrayList<SvgElement>();

	@Override
	public ToolType getType() {
		return ToolType.Eraser;
	}

	@Override
	public boolean hasContent() {
		return (erasedElements != null && erasedElements.size() > 0);
	}

	@Override
	public ArrayList<SvgElement> getErasedElements() {
		return erasedElements;
	}

	@Override
	public RectF getBounds() {
		// With no points the box stays at the origin and becomes (-10,-10,10,10) after the 10-unit
		// padding.
		float maxX = 0, minX = 0, maxY = 0, minY = 0;
		for (int j = 0; j < points.size(); j++) {
			PointF pt = points.get(j);

			if (j == 0) {
				maxX = pt.x;
				minX = pt.x;
				maxY = pt.y;
				minY = pt.y;
			} else {
				if (pt.x < minX) {
					minX = pt.x;
				}
				if (pt.x > maxX) {
					maxX = pt.x;
				}
				if (pt.y < minY) {
					minY = pt.y;
				}
				if (pt.y > maxY) {
					maxY = pt.y;
				}
			}
		}
		RectF r = new RectF(minX, minY, maxX, maxY);
		r.inset(-10, -10);
		return r;
	}

	@Override
	public boolean onTouch(PointF pt, long time, View view, boolean done) {
		// Bounds from before this touch are united with the new ones, so the view redraws the area
		// of both the old and new trail.
		RectF old = this.getBounds();

		// The touch point itself is added, and the list is cut to the last five before a copy is
		// appended. The list can therefore hold six points whose last two are equal.
		points.add(pt);
		while (points.size() > 5)
			points.remove(0);
		points.add(new PointF(pt.x, pt.y));
		ArrayList<SvgElement> elements = null;
		if (this.view != null)
			elements = this.view.findElementsAt(new Point((int) pt.x, (int) pt.y));
		updatePath();
		old.union(this.getBounds());
		if (elements != null && elements.size() > 0) {
			for (SvgElement e : elements) {
				// Each element is recorded once, however many touches pass over it.
				if (!erasedElements.contains(e)) {
					erasedElements.add(e);
				}
			}
			if (this.view != null) {
				this.view.onEvent(this, old, true);
			}
		} else if (this.view != null) {
			this.view.onEvent(this, old, true);
		}
		return true;
	}

	@Override
	public void updatePath() {
		if (path == null) {
			path = new Path();
		} else {
			path.rewind();
		}

		if (points != null && points.size() > 0) {

			// Every rebuild forces a 4-wide black stroke with opacity 76, whatever the drawing
			// settings say.
			this.setStrokeWidth(4.0f);
			Integer color = Integer.valueOf(Color.BLACK);
			this.setStroke(color);
			this.setOpacity(76);

			PointF context = new PointF();
			PointF last = new PointF();
			for (int i = 0; i < points.size(); i++) {
				PointF current = points.get(i);
				if (i == 0) {
					path.moveTo(current.x, current.y);
					context = current;
				} else if (i < points.size() - 1) {
					// Points within 3 units of the previous one are merged into it. Other segments
					// are smoothed by a quadratic curve to the midpoint, and the last point closes
					// the trail.
					if (GeometryUtils.distance(last, current) < 3) {
						current = last;
					} else if ((context == last) || (context.equals(last.x, last.y))) {
						// do nothing
					} else {
						PointF mid = GeometryUtils.midpoint(last, current);
						if (mid == last || last.equals(mid.x, mid.y)) {
							// do nothing;
						} else {
							path.quadTo(last.x, last.y, mid.x, mid.y);
						}
					}
				} else {
					if (i == points.size() - 1) {
						path.quadTo(last.x, last.y, current.x, current.y);
					}
					current = last;
				}
				last = current;
			}
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn while the trail path is still empty after a rebuild.
		if (path == null || path.isEmpty()) {
			updatePath();
		}
		if (path != null && !path.isEmpty()) {
			super.draw(canvas);
		}
	}
}
