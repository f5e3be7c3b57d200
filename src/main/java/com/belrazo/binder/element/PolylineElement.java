/*
 * Models an open chain of straight segments through an ordered list of points, and keeps an
 * Android Path that matches them. Points arrive through addPoint and buildPath converts them. draw
 * paints the path with fill and then stroke, and translate shifts every point in place and
 * rebuilds.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PolylineElement extends SvgElement {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        PolylineElement p = (PolylineElement)e;
        // Copies the source's points, so each element keeps its own geometry.
        points = new ArrayList<PointF>();
        for (PointF pt : p.getPoints()) {
            points.add(new PointF(pt.x, pt.y));
        }
    }

    /**
     * Vertices in drawing order; getPoints hands out this list itself.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>();
    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPolyline;
    }

    @Override
    public String toSvg() {
        return null;
    }

    @Override
    public void buildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        // The first point starts the contour with moveTo and each later point adds a lineTo.
        // Unlike the polygon, no close is added, so the last point is not joined back to the
        // first.
        boolean bFirst = true;
        for (PointF p : getPoints()) {
            if (bFirst) {
                path.moveTo(p.x, p.y);
                bFirst = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }

        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRenderable()) {
            return;
        }

        if (path == null) {
            buildPath();
        }

        // Fill is drawn before stroke so that the outline lands on top.
        Paint paint = createFillPaint();
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
        Paint paintStroke = createStrokePaint();
        if (paintStroke != null) {
            canvas.drawPath(path, paintStroke);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        for (PointF point : points) {
            point.x += dx;
            point.y += dy;
        }
        buildPath();
    }
}
