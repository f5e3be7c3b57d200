/*
 * Ellipse annotation that stores its geometry as two opposite corners of the bounding box in
 * points. When bound to an SvgEllipse element, onElementChanged reads those corners from cx, cy,
 * rx and ry, and moveHandle writes edits back. onTouch keeps the first corner and replaces the
 * second while drawing. hitTestHandle picks a corner and records it in pointIndex for moveHandle.
 * updatePath rebuilds shapePath, either by adopting the element's path or as an oval in the corner
 * box. draw strokes and fills that path and adds handles while the shape is being edited.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgEllipse;

import java.util.ArrayList;
import java.util.Hashtable;

public class EllipseShape extends RectShape2 {

	public static final String TAG4 = EllipseShape.class.getSimpleName();

	@Override
	public ToolType getType() {
		return ToolType.Ellipse;
	}

	@Override
	public void restoreProperties(Hashtable<String, Object> drawOptions) {
		// The base class applies drawOptions first. The color is then cleared and the dirty flag
		// reset.
		super.restoreProperties(drawOptions);
		setColor(null);
		dirty = false;
	}

	@Override
	public void onElementChanged(SvgElement e) {
		super.onElementChanged(e);

		if (e instanceof SvgEllipse) {
			SvgEllipse ellipse = (SvgEllipse) e;
			// Example: cx 100, cy 50, rx 30, ry 20 gives corners (70,30) and (130,70).
			PointF center = new PointF(ellipse.getCx(), ellipse.getCy());
			RectF bounds = new RectF(center.x - ellipse.getRx(), center.y - ellipse.getRy(), center.x + ellipse.getRx(), center.y + ellipse.getRy());
			points = new ArrayList<PointF>();
			points.add(new PointF(bounds.left, bounds.top));
			points.add(new PointF(bounds.right, bounds.bottom));
			// Builds the element's own path so that updatePath can adopt it.
			ellipse.buildPath();
			dirty = false;
		}
	}

	@Override
	public void updatePath() {

		if (shapePath != null)
			shapePath.reset();
		else
			shapePath = new Path();

		if (element != null) {

			Path p = element.getPath();
			// A missing or empty element path is rebuilt before it is adopted as shapePath.
			if (p == null || p.isEmpty()) {
				element.buildPath();
			}
			// shapePath becomes the element's Path object itself, replacing the one reset above.
			this.shapePath = element.getPath();
		} else {
			this.shapePath.reset();
			if (points.size() == 2) {
				// Normalises the corners, so their order does not matter: (130,70) and (70,30)
				// give the box (70,30,130,70). With any count other than two, shapePath stays
				// empty.
				RectF bounds = new RectF(Math.min(points.get(0).x, points.get(1).x), Math.min(points.get(0).y, points.get(1).y), Math.max(points.get(0).x, points
						.get(1).x), Math.max(points.get(0).y, points.get(1).y));
				shapePath.addOval(bounds, Path.Direction.CCW);
			}
		}
	}

	@Override
	public boolean hasOwnHandles() {
		// Because this returns true, AnnotationManager.convertElement keeps an ellipse as current
		// without wrapping it in a GroupShape.
		return true;
	}

	@Override
	public boolean isResizable() {
		return false;
	}

	@Override
	public boolean onTouch(PointF pt, long time, View view, boolean done) {
		// While nothing is erased, the first point is kept and every later point replaces the
		// second. Example: touches at (10,10), (50,40), (60,45) leave [(10,10), (60,45)]. The
		// point is copied, so later changes to pt do not move the corner.
		boolean result = true;
		if (getErasedElements().size() == 0) {
			while (points.size() >= 2) {
				points.remove(1);
			}

			points.add(new PointF(pt.x, pt.y));
			updatePath();

			// Tells the view the new bounds so the area is redrawn.
			if (this.view != null)
				this.view.onEvent(this, this.getBounds(), true);
		} else {
			result = super.onTouch(pt, time, view, done);
		}
		return result;
	}

	/**
	 * Touches more than 40 units outside the bounds are rejected. Next, a 90-unit square around
	 * each corner is tested, and the first corner wins where the squares overlap; the chosen
	 * corner is stored in pointIndex for moveHandle. Anything else inside the bounds counts as an
	 * inside touch.
	 */
	@Override
	public TouchHandle hitTestHandle(PointF pt) {
		TouchHandle result = TouchHandle.TouchNoneEffectHandle;

		RectF r = getBounds();
		r.inset(-40, -40);
		if (!r.contains(pt.x, pt.y)) {
			result = TouchHandle.TouchNoneEffectHandle;
		} else if (points.size() != 2) {
			result = TouchHandle.TouchNoneEffectHandle;
		} else {
			PointF pt1 = points.get(0);
			PointF pt2 = points.get(1);
			RectF r1 = new RectF(pt1.x - 45, pt1.y - 45, pt1.x + 45, pt1.y + 45);
			RectF r2 = new RectF(pt2.x - 45, pt2.y - 45, pt2.x + 45, pt2.y + 45);
			if (r1.contains(pt.x, pt.y)) {
				pointIndex = 0;
				result = TouchHandle.TouchPointAdjustHandle;
			} else if (r2.contains(pt.x, pt.y)) {
				pointIndex = 1;
				result = TouchHandle.TouchPointAdjustHandle;
			} else {
				// r was widened by the inset above, so the bounds are read again for the exact
				// inside test.
				r = this.getBounds();
				result = r.contains(pt.x, pt.y) ? TouchHandle.TouchInsideHandle : TouchHandle.TouchNoneEffectHandle;
			}
		}

		return result;
	}

	@Override
	public void getPoints(ArrayList<PointF> handlePoints) {
		// The caller's list is cleared and refilled with copies of the corners. It stays empty
		// unless there are exactly two.
		if (handlePoints != null) {
			handlePoints.clear();
			if (points.size() == 2) {
				PointF pt1 = new PointF(points.get(0).x, points.get(0).y);
				PointF pt2 = new PointF(points.get(1).x, points.get(1).y);
				handlePoints.add(pt1);
				handlePoints.add(pt2);
			}
		}
	}

	@Override
	public void moveHandle(RectF bounds, float dx, float dy, TouchHandle touchMode) {

		// Without a bound element nothing moves.
		if (this.element != null) {
			if (touchMode == TouchHandle.TouchInsideHandle) {
				for (PointF p : points) {
					p.x += dx;
					p.y += dy;
				}
			} else if (touchMode == TouchHandle.TouchPointAdjustHandle) {
				PointF pt = null;
				if (points.size() == 2) {
					if (pointIndex == 0)
						pt = points.get(0);
					else
						pt = points.get(1);
				}
				if (pt != null) {
					pt.set(pt.x + dx, pt.y + dy);
				}
			} else {
				// Any other mode moves the corner picked by pointIndex; this needs at least two
				// points, or the get call throws.
				PointF pt = null;
				if (pointIndex == 0) {
					pt = points.get(0);
				} else {
					pt = points.get(1);
				}
				pt.x += dx;
				pt.y += dy;
			}

			// The element must be an SvgEllipse, or the cast throws.
			if (this.element != null) {
				SvgEllipse ellipse = (SvgEllipse) this.element;
				// Example: corners (70,30) and (130,70) with corner 1 moved by (20,10) give the
				// box (70,30,150,80), so cx 110, cy 55, rx 40, ry 25.
				RectF r = new RectF(Math.min(points.get(0).x, points.get(1).x), Math.min(points.get(0).y, points.get(1).y), Math.max(points.get(0).x, points.get(1).x), Math.max(points.get(0).y, points.get(1).y));
				ellipse.setCx(r.centerX());
				ellipse.setCy(r.centerY());
				ellipse.setRx(r.width() / 2);
				ellipse.setRy(r.height() / 2);
				ellipse.buildPath();
			}

			// Runs after buildPath, so shapePath adopts the element's updated path.
			updatePath();
		}
	}

	@Override
	public boolean hasContent() {
		boolean result = false;
		if (points != null && points.size() > 1) {
			// Corners must be at least 10 apart, e.g. (0,0) and (6,8) are exactly 10 apart and
			// count as content.
			float d = GeometryUtils.distance(points.get(0), points.get(1));
			result = d >= 10;
		}
		return result;
	}

	@Override
	public String toSvg() {
		// A bound element serialises itself. Otherwise the ellipse is written from the corner box
		// with values rounded to whole numbers, or null if there are not two corners.
		String svg = null;

		if (element != null)
			svg = element.toSvg();
		else if (points.size() != 2) {
			svg = null;
		} else {
			RectF r = new RectF(Math.min(points.get(0).x, points.get(1).x), Math.min(points.get(0).y, points.get(1).y), Math.max(points.get(0).x, points.get(1).x),
					Math.max(points.get(0).y, points.get(1).y));
			StringBuffer b = new StringBuffer();
			b.append(String.format("<ellipse cx=\"%.0f\" cy=\"%.0f\" ", r.centerX(), r.centerY()));
			b.append(String.format("rx=\"%.0f\" ry=\"%.0f\" ", r.width() / 2, r.height() / 2));
			b.append(getSvgStyle());
			b.append(" />");
			svg = b.toString();
		}

		return svg;
	}

	@Override
	public ArrayList<AnnotationMenu.MenuItem2> getMenuItems() {
		ArrayList<AnnotationMenu.MenuItem2> items = new ArrayList<AnnotationMenu.MenuItem2>();
		// Done and Delete are offered only for an ellipse large enough to count as content;
		// otherwise the list is empty.
		if (hasContent()) {
			items.add(AnnotationMenu.MenuItem2.MenuItemDone);
			items.add(AnnotationMenu.MenuItem2.MenuItemDelete);
		}
		return items;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		// Handles and the moving dash appear in every touch phase except None.
		boolean drawHandle = getTouchPhase() != TouchPhase.TouchNonePhase;

		if (shapePath == null)
			updatePath();

		if (shapePath != null) {
			Paint strokePaint = createStrokePaint();
			if (drawHandle && element != null) {
				// cycles the dash pattern on each redraw while being edited
				int i = element.dashPhase++;
				DashPathEffect dpe = null;
				// Counters 0 and 2 modulo 3 both use the 4-8-4 pattern, and 1 uses 8-4-8.
				if (i % 3 == 0) {
					dpe = new DashPathEffect(new float[] { 4, 8, 4 }, 1);
				} else if (i % 3 == 1) {
					dpe = new DashPathEffect(new float[] { 8, 4, 8 }, 1);
				}

				if (i % 3 == 2) {
					dpe = new DashPathEffect(new float[] { 4, 8, 4 }, 1);
				}
				strokePaint.setPathEffect(dpe);
			}
			if (strokePaint != null)
				canvas.drawPath(shapePath, strokePaint);

			// The fill is drawn after the stroke, on the same path.
			Paint fillPaint = createFillPaint();
			if (fillPaint != null)
				canvas.drawPath(shapePath, fillPaint);
		}
		if (getTouchPhase() != TouchPhase.TouchNonePhase) {
			drawHandles(canvas);
		}
		canvas.restore();
	}

}
