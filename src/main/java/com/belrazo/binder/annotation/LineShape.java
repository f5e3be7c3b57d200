/*
 * Line annotation built from two touch points and optionally backed by an SvgLine element. While
 * it has no paths, each touch keeps the first point and replaces the second; once paths exist,
 * touches go to the superclass. hitTestHandle records in pointIndex which endpoint a later
 * moveHandle adjusts, so it must run before a point drag. moveHandle writes endPoints back into
 * the SvgLine, and onElementChanged copies the element's coordinates into endPoints the other way.
 * toSvg and draw use the element when there is one and fall back to the points.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.annotation.AnnotationMenu.MenuItem2;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgLine;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * A straight line kept as exactly two points in endPoints; index 0 is the start and index 1 is the
 * end.
 */
public class LineShape extends FreehandAnnotation {
    public static final String	TAG2		= FreehandAnnotation.class.getSimpleName();

    protected ArrayList<PointF> endPoints = new ArrayList<PointF>();
    /**
     * Endpoint chosen by the last hitTestHandle; 0 selects the start and any other value selects
     * the end.
     */
    protected int pointIndex = 0;

    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        // dirty is cleared after the superclass restores properties, so restoring alone leaves the
        // shape not dirty.
        super.restoreProperties(props);
        dirty = false;
    }

    @Override
    public void onElementChanged(SvgElement svgElement) {
        super.onElementChanged(svgElement);
        // Only SvgLine elements are mirrored; for other types endPoints is left unchanged, so
        // subclasses can fill it from their own element type.
        if ((svgElement) instanceof SvgLine) {
            SvgLine svgLine = (SvgLine) svgElement;
            dirty = false;
            // The line's endpoints are rebuilt from the SVG element, so endPoints matches the
            // element after any external change.
            endPoints = new ArrayList<PointF>();
            endPoints.add(new PointF(svgLine.getX1(), svgLine.getY1()));
            endPoints.add(new PointF(svgLine.getX2(), svgLine.getY2()));
        }
    }

    @Override
    public ToolType getType() {
        return ToolType.Line;
    }

    @Override
    public void updatePath() {
        // With an element, shapePath is taken from element.getPath(), which is built first if it
        // is null or empty. Without an element, shapePath is one segment between the two points,
        // and it stays empty with fewer than two points.
        if (shapePath != null) {
            shapePath.reset();
        } else {
            shapePath = new Path();
        }

        if (element != null) {
            Path pp = element.getPath();
            if (pp == null || pp.isEmpty()) {
                element.buildPath();
            }

            shapePath = element.getPath();
        } else {
            shapePath.reset();
            if (endPoints.size() == 2) {
                shapePath.moveTo(endPoints.get(0).x, endPoints.get(0).y);
                shapePath.lineTo(endPoints.get(1).x, endPoints.get(1).y);
            }
        }
    }

    @Override
    public boolean hasOwnHandles() {
        return true;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public boolean isHandleAllowed(TouchHandle touchHandle) {
        boolean allowed = false;

        // With a listener, only point-adjust and inside handles are allowed; without one, as after
        // GroupShape.addChild clears it, every handle except point-adjust is allowed.
        if (this.listener != null) {
            if (touchHandle == TouchHandle.TouchPointAdjustHandle || touchHandle == TouchHandle.TouchInsideHandle)
                allowed = true;
        } else {
            if (touchHandle != TouchHandle.TouchPointAdjustHandle)
                allowed = true;
        }
        return allowed;
    }

    @Override
    public boolean onTouch(PointF location, long timestamp, View sender, boolean down) {

        boolean processed = true;
        // Once getPaths() is non-empty the superclass handles the touch; before that this branch
        // records points and returns true, so touches at A, B and C leave [A, C].
        if (getPaths().size() != 0) {
            processed = super.onTouch(location, timestamp, sender, down);
        } else {

            // While drawing, endPoints keeps the first touch and replaces the second on every move,
            // so it holds at most two points.
            while (endPoints.size() >= 2) {
                endPoints.remove(1);
            }
            endPoints.add(new PointF(location.x, location.y));
            updatePath();

            if (listener != null) {
                listener.onEvent(this, getBounds(), true);
            }
        }

        return processed;
    }

    @Override
    public TouchHandle hitTestHandle(PointF location) {
        TouchHandle hitHandle = TouchHandle.TouchNoneEffectHandle;

        // Touches more than 40 outside the bounds are rejected first. Each endpoint then has a 90
        // by 90 square centered on it, and the start is tested first, so it wins where the squares
        // overlap. With endpoints (0,0) and (100,0), a touch at (30,10) that passes the bounds
        // check selects index 0, and one at (70,10) selects index 1.
        RectF pathRect = this.getBounds();
        pathRect.inset(-40, -40);

        if (!pathRect.contains(location.x, location.y)) {
            return hitHandle;
        }
        if (endPoints.size() != 2) {
            return hitHandle;
        }

        PointF pt0 = endPoints.get(0);
        PointF pt1 = endPoints.get(1);

        RectF handleRect0 = new RectF(pt0.x - 45, pt0.y - 45, pt0.x + 45, pt0.y + 45);
        RectF handleRect1 = new RectF(pt1.x - 45, pt1.y - 45, pt1.x + 45, pt1.y + 45);
        if (handleRect0.contains(location.x, location.y)) {
            pointIndex = 0;
            hitHandle = TouchHandle.TouchPointAdjustHandle;
        } else if (handleRect1.contains(location.x, location.y)) {
            pointIndex = 1;
            hitHandle = TouchHandle.TouchPointAdjustHandle;
        } else if (this.getBounds().contains(location.x, location.y)) {
            hitHandle = TouchHandle.TouchInsideHandle;
        } else {
            hitHandle = TouchHandle.TouchNoneEffectHandle;
        }

        return hitHandle;
    }

    @Override
    public void getPoints(ArrayList<PointF> points) {

        // Fills the caller's list with copies, so changing them does not move the line. A null
        // list is ignored, and the list stays empty unless there are exactly two points.
        if (points == null) {
            return;
        }

        points.clear();

        if (endPoints.size() != 2) {
            // should be 2 points for the line
            return;
        }

        PointF pt0 = new PointF(endPoints.get(0).x, endPoints.get(0).y);
        PointF pt1 = new PointF(endPoints.get(1).x, endPoints.get(1).y);

        points.add(pt0);
        points.add(pt1);

    }

    @Override
    public void moveHandle(RectF refBound, float dx, float dy, TouchHandle touchHandle) {
        // Without an element nothing moves. The inside handle shifts both points; point-adjust
        // shifts only the endpoint that hitTestHandle stored in pointIndex.
        if (this.element == null) {
            return;
        }

        if (touchHandle == TouchHandle.TouchInsideHandle) {
            for (PointF pt : endPoints) {
                pt.x += dx;
                pt.y += dy;
            }
        } else if (touchHandle == TouchHandle.TouchPointAdjustHandle) {
            PointF ptAdjust = null;
            if (endPoints.size() == 2) {
                if (pointIndex == 0) {
                    ptAdjust = endPoints.get(0);
                } else {
                    ptAdjust = endPoints.get(1);
                }
            }
            if (ptAdjust != null) {
                ptAdjust.set(ptAdjust.x + dx, ptAdjust.y + dy);
            }
        } else {
            // Any other handle moves the remembered endpoint without checking the size; this needs
            // two points in endPoints.
            PointF ptAdjust = null;
            if (pointIndex == 0) {
                ptAdjust = endPoints.get(0);
            } else {
                ptAdjust = endPoints.get(1);
            }
            ptAdjust.x += dx;
            ptAdjust.y += dy;
        }

        // The element must be an SvgLine here or the cast throws. Writing the points back and
        // rebuilding the element's path keeps element and endPoints in step before shapePath is
        // refreshed.
        if (this.element != null) {
            SvgLine svgLine = (SvgLine) this.element;
            svgLine.setX1(endPoints.get(0).x);
            svgLine.setY1(endPoints.get(0).y);
            svgLine.setX2(endPoints.get(1).x);
            svgLine.setY2(endPoints.get(1).y);
            svgLine.buildPath();
        }

        updatePath();
    }

    @Override
    public boolean hasContent() {

        // Needs two points at least 10 apart by GeometryUtils.distance, so a tap or tiny drag
        // counts as empty and getMenuItems offers nothing.
        if (endPoints == null || endPoints.size() <= 1) {
            return false;
        }

        PointF pt0 = endPoints.get(0);
        PointF pt1 = endPoints.get(1);

        float distance = GeometryUtils.distance(pt0, pt1);
        if (distance < 10) {
            return false;
        }

        return true;
    }

    @Override
    public String getSvgStyle() {
        StringBuffer svgStyle = new StringBuffer();

        // Fill is always none. Opacity 0 to 255 becomes 0 to 1 with three decimals, so 128 gives
        // 0.502. The stroke width is cut to an int and reused as the miter limit, and Locale.US
        // keeps the decimal point a dot.
        String style = String.format(Locale.US, "style=\"" + "fill:%s;stroke:%s;stroke-opacity:%.3f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;" + "\"",
                "none", GeometryUtils.toRgbString(getStroke()), this.getOpacity() / 255.0f, (int) getStrokeWidth(), (strokeCap == Paint.Cap.ROUND)
                        ? "round" : "butt", (strokeJoin == Paint.Join.ROUND) ? "round" : "miter", (int) getStrokeWidth());

        svgStyle.append(style);

        return svgStyle.toString();
    }

    @Override
    public String toSvg() {
        String svgString = null;
        // The element's own markup is used when present; otherwise a line element is built from
        // the first two points with coordinates rounded to whole numbers, which needs at least two
        // points.
        if (this.element != null) {
            svgString = this.element.toSvg();
        } else {

            StringBuffer svg = new StringBuffer();

            svg.append("<line");
            svg.append(" ");

            // Add x1, y1
            String x1 = String.format("x1=\"%.0f\" y1=\"%.0f\" ", endPoints.get(0).x, endPoints.get(0).y);
            svg.append(x1);

            // Add x2, y2
            String x2 = String.format("x2=\"%.0f\" y2=\"%.0f\" ", endPoints.get(1).x, endPoints.get(1).y);
            svg.append(x2);

            String style = getSvgStyle();

            svg.append(style);

            svg.append(" />");

            svgString = svg.toString();
        }

        return svgString;
    }

    @Override
    public ArrayList<MenuItem2> getMenuItems() {

        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

        if (this.hasContent()) {
            menuItems.add(MenuItem2.MenuItemDone);
            menuItems.add(MenuItem2.MenuItemDelete);
        }

        return menuItems;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        // shapePath is built on first draw. The dash phase advances only while the line is
        // selected and has an element; phases 0 to 5 give patterns A,B,A,A,B,A, because remainders
        // 0 and 2 share one pattern.
        boolean selected = (getTouchPhase() != TouchPhase.TouchNonePhase);

        if (shapePath == null) {
            this.updatePath();
        }

        if (shapePath != null) {

            Paint paint = createStrokePaint();

            if (selected && element != null) {
                // cycle the dash pattern on each redraw while selected
                int dashPhase = element.dashPhase;
                element.dashPhase++;
                DashPathEffect pe = null;
                if ((dashPhase % 3) == 0) {
                    pe = new DashPathEffect(new float[]{4, 8, 4}, 1);
                } else if ((dashPhase % 3) == 1) {
                    pe = new DashPathEffect(new float[]{8, 4, 8}, 1);
                }
                if ((dashPhase % 3) == 2) {
                    pe = new DashPathEffect(new float[]{4, 8, 4}, 1);
                }
                paint.setPathEffect(pe);
            }

            if (paint != null) {
                canvas.drawPath(shapePath, paint);
            }
            // Fill is drawn after the stroke, and only when createFillPaint returns a paint.
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(shapePath, fillPaint);
            }
        }

        // Handles are drawn last, on top of the line, while the touch phase is not none.
        if (getTouchPhase() != TouchPhase.TouchNonePhase) {
            drawHandles(canvas);
        }

        canvas.restore();
    }
}
