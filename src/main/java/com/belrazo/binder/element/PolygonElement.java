/*
 * Models a closed shape made of straight edges between an ordered list of points, and keeps an
 * Android Path in step with those points. addPoint fills the list and buildPath turns it into a
 * closed outline. draw renders that outline with fill and then stroke, and translate moves every
 * point before rebuilding.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PolygonElement extends SvgElement {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        // Throws ClassCastException when the source is not a PolygonElement.
        PolygonElement p = (PolygonElement)e;
        // Copies each of the source's points into a new list, so each element can be
        // translated on its own.
        points = new ArrayList<PointF>();
        for (PointF pt : p.getPoints()) {
            points.add(new PointF(pt.x, pt.y));
        }
    }

    /**
     * Ordered vertices. getPoints returns this same list, so changes made through it reach the
     * shape on the next buildPath.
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
        return ElementType.svgPolygon;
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
            // Reuses the existing Path instead of allocating a new one; rewind clears its contours
            // before the points are added again.
            path.rewind();
        }

        boolean bFirst = true;
        for (PointF p : getPoints()) {
            if (bFirst) {
                path.moveTo(p.x, p.y);
                bFirst = false;
            } else {
                path.lineTo(p.x, p.y);
            }
        }

        // Joins the last point back to the first, so the points (0,0), (10,0), (10,10) give a
        // triangle.
        path.close();
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRenderable()) {
            return;
        }

        // The path is built only when none exists yet. Points added after the first build stay
        // unseen until buildPath or translate runs.
        if (path == null) {
            buildPath();
        }
        if (path != null) {
            Paint paint = createFillPaint();
            if (paint != null) {
                canvas.drawPath(path, paint);
            }
            Paint paintStroke = createStrokePaint();
            if (paintStroke != null) {
                canvas.drawPath(path, paintStroke);
            }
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
