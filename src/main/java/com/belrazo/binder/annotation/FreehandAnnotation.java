/*
 * Turns a stream of touch samples into a smoothed freehand stroke, held both as an Android Path
 * and as a list of path segments. While no SvgElement is attached, onTouch stores samples: the
 * first three trigger a full rebuild in updatePath, later ones are appended by addSmoothPoint, and
 * getDirtyRect reports only the area of the newest curve. updatePath fills pathCommands and
 * rebuildPath replays them into path; toSvg writes the same commands with getSvgStyle. Once an
 * element is attached, bounds, drawing, serialisation and handle moves go to that element instead.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.element.ArcSegment;
import com.belrazo.binder.element.CubicSegment;
import com.belrazo.binder.element.LineSegment;
import com.belrazo.binder.element.MoveSegment;
import com.belrazo.binder.element.PathSegment;
import com.belrazo.binder.element.PathSegment.SegmentType;
import com.belrazo.binder.element.QuadraticSegment;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgNode;
import com.belrazo.binder.element.SvgPath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Freehand object
 */
public class FreehandAnnotation extends Annotation {

    public static final String TAG = FreehandAnnotation.class.getSimpleName();

    /**
     * Raw samples in touch order; updatePath and addSmoothPoint read neighbouring entries, and
     * hasContent counts a single sample as content.
     */
    protected ArrayList<PointF> points = new ArrayList<PointF>();

    // commands for fast smooth (quadratic) drawing
    private ArrayList<PathSegment> pathCommands = new ArrayList<PathSegment>();

    /**
     * Both stored values must be Integer objects or the cast throws ClassCastException; a missing
     * key keeps the current value. The width is converted from whole units to float, and the dirty
     * flag is set even when neither key is present.
     */
    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        super.restoreProperties(props);

        Object aValue = props.get("kBinderAnnotDrawStrokeColorKey");
        if (aValue != null) {
            setStroke(((Integer) aValue).intValue());
        }

        aValue = props.get("kBinderAnnotDrawWeightKey");
        if (aValue != null) {
            setStrokeWidth((float) ((Integer) aValue).intValue());
        }

        dirty = true;
    }

    /**
     * A replacement SvgPath does not set the dirty flag here; any other element type does.
     */
    @Override
    public void onElementChanged(SvgElement element) {
        super.onElementChanged(element);

        if (!(element instanceof SvgPath)) {
            dirty = true;
        }
    }

    @Override
    public ToolType getType() {
        return ToolType.Points;
    }

    /**
     * Bounds come from the element when one is attached, growing by 45 on each side during any
     * touch phase other than none. Without an element the path is rebuilt if missing or empty, and
     * its exact bounds are padded by the stroke width, so width 4 around (10,10)-(50,30) gives
     * (6,6)-(54,34).
     */
    @Override
    public RectF getBounds() {
        RectF r;
        if (element != null) {
            r = element.computeBounds();
            if (getTouchPhase() != TouchPhase.TouchNonePhase) {
                r.inset(-45f, -45f);
            }
        } else {
            r = new RectF();
            if (path == null || path.isEmpty()) {
                updatePath();
            }
            if (path != null) {
                path.computeBounds(r, true);
            }
            r.inset(-getStrokeWidth(), -getStrokeWidth());
        }
        return r;
    }

    /**
     * With no points the result is an empty rect.
     */
    @Override
    public RectF getDirtyRect() {
        RectF bounds = new RectF();
        if (points.size() >= 1) {
            float blur = getBlur();

            int ptlen = points.size();
            PointF currentPoint = points.get(ptlen - 1);

            // One or two points make a small stroke, so the full bounds plus twice the blur are
            // used.
            if (ptlen <= 2) {
                bounds = getBounds();
                bounds.inset(-2f * blur, -2f * blur);
            } else {
                // Only the newest curve is covered: it runs between the midpoint of the two points
                // before the last and the midpoint of the last two.
                PointF prevPoint = points.get(ptlen - 2);

                PointF mid1 = GeometryUtils.midpoint(prevPoint, currentPoint);
                PointF mid2 = GeometryUtils.midpoint(points.get(ptlen - 3), new PointF(
                        prevPoint.x, prevPoint.y));

                float topX = Math.min(mid2.x, mid1.x);
                float topY = Math.min(mid2.y, mid1.y);
                // The minimum plus the absolute difference equals the larger coordinate, so mid1
                // (20,15) and mid2 (15,10) give (15,10)-(20,15) before the blur padding.
                float diagX = Math.min(mid2.x, mid1.x) + Math.abs(mid2.x - mid1.x);
                float diagY = Math.min(mid2.y, mid1.y) + Math.abs(mid2.y - mid1.y);
                bounds = new RectF(topX, topY, diagX, diagY);

                bounds.inset(-blur, -blur);
            }
        }
        return bounds;
    }

    @Override
    public String toSvg() {
        String svgString = null;
        if (element != null) {
            svgString = element.toSvg();
        } else {
            // An empty path or command list is regenerated from points; with no points no commands
            // result and null is returned.
            if (path == null
                    || pathCommands == null
                    || pathCommands.size() <= 0) {
                updatePath();
            }
            if (path != null && pathCommands.size() > 0) {
                StringBuffer svgbuf = new StringBuffer();
                svgbuf.append("<path ");
                svgbuf.append("d=\"");
                svgbuf.append(SvgPath.toPathData(pathCommands));
                svgbuf.append("\" ");
                svgbuf.append(getSvgStyle());
                svgbuf.append(" />");
                svgString = svgbuf.toString();
            }
        }
        return svgString;
    }


    /**
     * Locale.US keeps a period as the decimal separator. Opacity maps from 0-255 to 0-1, so 128
     * becomes 0.502; the stroke width is truncated and also serves as the miter limit. Joins other
     * than ROUND are written as miter, caps other than ROUND as butt.
     */
    @Override
    public String getSvgStyle() {
        StringBuffer svgbuf = new StringBuffer();
        String svgStrokeJoin = (strokeJoin == Paint.Join.ROUND) ? "round" : "miter";
        String svgStrokeCap = (strokeCap == Paint.Cap.ROUND) ? "round" : "butt";
        svgbuf.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%.3f;" +
                        "stroke-width:%d;stroke-linecap:%s;" +
                        "stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                "none",
                GeometryUtils.toRgbString(getStroke()), getOpacity() / 255.0f,
                (int) getStrokeWidth(),
                svgStrokeCap,
                svgStrokeJoin,
                (int) getStrokeWidth()));
        return svgbuf.toString();
    }

    public ArrayList<PathSegment> getPathCommands() {
        return pathCommands;
    }

    /**
     * Stores the given list reference and leaves path as it is; rebuildPath replays the new
     * commands.
     */
    public void setPathCommands(ArrayList<PathSegment> commands) {
        this.pathCommands = commands;
    }

    /**
     * Replays pathCommands into path, reusing the existing Path object when there is one.
     */
    protected void rebuildPath() {
        if (path != null) {
            path.reset();
        } else {
            path = new Path();
        }

        // generate drawing instructions
        if (getPathCommands().size() == 2) {
            PathSegment cmd0 = getPathCommands().get(0);
            PathSegment cmd1 = getPathCommands().get(1);
            if (cmd0.getType() == SegmentType.moveTo
                    && cmd1.getType() == SegmentType.lineTo) {
                MoveSegment move2 = (MoveSegment) cmd0;
                LineSegment line2 = (LineSegment) cmd1;
                if (move2.getX() == line2.getX()
                        && move2.getY() == line2.getY()) {
                    path.moveTo(move2.getX(), move2.getY());
                    path.lineTo(line2.getX() + 1, line2.getY() + 1);
                    return;
                }
            }
        }

        for (PathSegment cmd : getPathCommands()) {
            SegmentType type = cmd.getType();
            if (type == SegmentType.moveTo) {
                MoveSegment move2 = (MoveSegment) cmd;
                path.moveTo(move2.getX(), move2.getY());
            } else if (type == SegmentType.lineTo) {
                LineSegment line2 = (LineSegment) cmd;
                path.lineTo(line2.getX(), line2.getY());
            } else if (type == SegmentType.curveToCubic) {
                CubicSegment to2 = (CubicSegment) cmd;
                // The segment's end point is X1/Y1 and its control points are X2/Y2 and X3/Y3, so
                // the argument order differs from the numbering; the quadratic case below follows
                // the same rule.
                path.cubicTo(to2.getX2(), to2.getY2(),
                        to2.getX3(), to2.getY3(),
                        to2.getX1(), to2.getY1());
            } else if (type == SegmentType.curveToQuadratic) {
                QuadraticSegment to2 = (QuadraticSegment) cmd;
                path.quadTo(to2.getX2(), to2.getY2(),
                        to2.getX1(), to2.getY1());
            } else if (type == SegmentType.arcTo) {
                ArcSegment to2 = (ArcSegment) cmd;
                // Arc segments are replayed as a straight line to their end point.
                path.lineTo(to2.getX(), to2.getY());
            } else if (type == SegmentType.close) {
                path.close();
            }
        }

    }

    /**
     * Precondition: the new point is already the last entry of points, so the entry at size-2 is
     * the sample before it.
     */
    private void addSmoothPoint(PointF point) {
        // The incremental route needs a non-empty path and command list and more than three
        // points; otherwise the whole stroke is rebuilt.
        if (path != null && !path.isEmpty() && pathCommands != null && !pathCommands.isEmpty()
                && points.size() > 3) {

            PointF currentPoint = new PointF(point.x, point.y);
            PointF prevPoint = points.get(points.size() - 2);

            // Built like the loop in updatePath: previous sample (20,10) and new sample (20,20)
            // give a curve with control (20,10) ending at (20,15).
            PointF midPoint = GeometryUtils.midpoint(prevPoint, currentPoint);
            QuadraticSegment to2 = new QuadraticSegment(midPoint.x, midPoint.y,
                    prevPoint.x, prevPoint.y);
            to2.updatePathData();
            pathCommands.add(to2);

            // Incremental plot to path
            path.quadTo(to2.getX2(), to2.getY2(), to2.getX1(), to2.getY1());
        } else {
            updatePath();
        }
    }

    /**
     * With an element, path becomes the element's own path, built first when missing or empty;
     * otherwise pathCommands is regenerated from points and replayed by rebuildPath.
     */
    @Override
    public void updatePath() {

        // Create the path
        if (path != null) {
            path.reset();
        } else {
            path = new Path();
        }

        if (element != null) {
            Path path2 = element.getPath();
            if (path2 == null || path2.isEmpty()) {
                element.buildPath();
            }
            path = element.getPath();
        } else {
            path.reset();
            // Generate path coords
            pathCommands.clear();

            PointF pt = null;
            int ptlen = points.size();
            if (ptlen >= 1) {
                pt = points.get(0);
            }
            // One point becomes a moveTo and a lineTo to the same spot, which rebuildPath draws as
            // a one-unit segment.
            if (points.size() == 1) {
                MoveSegment move2 = new MoveSegment(pt.x, pt.y);
                LineSegment line2 = new LineSegment(pt.x, pt.y);
                move2.updatePathData();
                line2.updatePathData();
                pathCommands.add(move2);
                pathCommands.add(line2);
            } else if (points.size() == 2) {
                pt = points.get(0);
                MoveSegment move2 = new MoveSegment(pt.x, pt.y);
                PointF pt1 = points.get(1);
                LineSegment line2 = new LineSegment(pt1.x, pt1.y);
                pathCommands.add(move2);
                pathCommands.add(line2);
            } else if (points.size() > 2) {
                PointF pt0 = pt;
                MoveSegment move2 = new MoveSegment(pt0.x, pt0.y);
                pathCommands.add(move2);
                // Each later point adds a curve whose control is the previous sample and whose end
                // is their midpoint; (0,0),(10,0),(10,10) give curves ending at (5,0) and (10,5),
                // so the stroke ends short of the last sample.
                for (int i = 1; i < ptlen; i++) {
                    PointF pt1 = points.get(i);
                    PointF mid = GeometryUtils.midpoint(pt1, pt0);
                    QuadraticSegment to2 = new QuadraticSegment(mid.x, mid.y, pt0.x, pt0.y);
                    to2.updatePathData();
                    pathCommands.add(to2);
                    pt0 = pt1;
                }
            }
            rebuildPath();
        }
    }

    @Override
    public void draw(Canvas context) {
        context.save();

        if (element != null) {
            // The element is drawn even when marked hidden, and its flag is restored afterwards.
            boolean hidden = element.hidden;
            element.hidden = false;
            element.draw(context);
            element.hidden = hidden;
            if (getTouchPhase() != TouchPhase.TouchNonePhase) {
                drawHandles(context);
            }
        } else {
            // Only a null path causes a rebuild here; an empty path is drawn as it is.
            if (path == null) {
                updatePath();
            }
            if (path != null) {
                Paint s = createStrokePaint();
                if (s != null) {
                    context.drawPath(path, s);
                }
            }

            // Show handles when selected
            if (getTouchPhase() != TouchPhase.TouchNonePhase) {
                drawHandles(context);
            }
        }
        context.restore();
    }

    // Returns true when the point lies within 5 of the last point; otherwise
    // moves the point onto the control point built from the last two points.
    private boolean snapToLast(PointF point, long timestamp) {
        boolean result = false;
        if (points == null || points.size() == 0)
            return false;
        int index = points.size();
        PointF lastPoint = points.get(index - 1);
        if (GeometryUtils.distance(point, lastPoint) < 5) {
            result = true;
        } else if (index >= 2) {
            // The caller's PointF is overwritten in place, so onTouch stores the adjusted
            // position.
            PointF ctrlPoint = GeometryUtils.controlPoint(points.get(index - 2), lastPoint, point);
            point.x = ctrlPoint.x;
            point.y = ctrlPoint.y;
        }
        return result;
    }

    /**
     * While drawing (phase none, no element), each sample that is not snapped as too close is
     * stored, a final sample always is, and the listener gets the dirty rect of the new curve; the
     * touch is always consumed. Otherwise the touch is hit-tested, the listener receives the union
     * of old and new bounds, and a finished touch returns the phase to waiting.
     */
    @Override
    public boolean onTouch(PointF point, long timestamp, View view, boolean isEnd) {

        // The superclass sees every touch except the final one.
        if (!isEnd) {
            super.onTouch(point, timestamp, view, isEnd);
        }
        if (getTouchPhase() == TouchPhase.TouchNonePhase
                && element == null) {
            if (isEnd || !snapToLast(point, 0L)) {
                points.add(new PointF(point.x, point.y));
                // Up to three points the stroke is rebuilt completely; addSmoothPoint extends it
                // only beyond that.
                if (points.size() <= 3) {
                    updatePath();
                } else {
                    addSmoothPoint(point);
                }

                if (listener != null) {
                    listener.onEvent(this, getDirtyRect(), false);
                }
            }
            return true;
        } else {
            boolean result = false;
            TouchPhase phase = getTouchPhase();
            if (TouchPhase.TouchNonePhase != phase) {
                RectF oldBounds = getBounds();
                TouchPhase newTouchPhase = hitTest(point, isEnd);
                if (TouchPhase.TouchNonePhase != newTouchPhase) {
                    RectF newBounds = getBounds();
                    if (isEnd) {
                        setTouchPhase(TouchPhase.TouchWaitingPhase);
                    }
                    if (listener != null) {
                        oldBounds.union(newBounds);
                        listener.onEvent(this, oldBounds, false);
                    }
                    return true;
                } else if (TouchPhase.TouchNonePhase == newTouchPhase) {
                    if (isEnd) {
                        setTouchPhase(TouchPhase.TouchWaitingPhase);
                    }
                    return false;
                }
            }
            return result;
        }
    }

    @Override
    public boolean hasContent() {
        return (points != null && points.size() >= 1);
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isHandleAllowed(TouchHandle handle) {
        if (TouchHandle.TouchPointAdjustHandle == handle) {
            return false;
        }
        return true;
    }

    /**
     * A zero delta returns at once; any other move dereferences element, so one must be attached.
     * Inside drags translate the element, and each edge or corner handle is forwarded as the
     * matching node event together with the bounding rect.
     */
    @Override
    public void moveHandle(RectF boundRect, float dx, float dy, TouchHandle handle) {
        if (dx == 0 && dy == 0) {
            return;
        }

        if (handle == TouchHandle.TouchInsideHandle) {
            element.translate(dx, dy);
        } else if (handle == TouchHandle.TouchUpperLeftHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchUpperLeftHandle);
        } else if (handle == TouchHandle.TouchUpperMiddleHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchUpperMiddleHandle);
        } else if (handle == TouchHandle.TouchUpperRightHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchUpperRightHandle);
        } else if (handle == TouchHandle.TouchMiddleLeftHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchMiddleLeftHandle);
        } else if (handle == TouchHandle.TouchMiddleRightHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchMiddleRightHandle);
        } else if (handle == TouchHandle.TouchLowerLeftHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchLowerLeftHandle);
        } else if (handle == TouchHandle.TouchLowerMiddleHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchLowerMiddleHandle);
        } else if (handle == TouchHandle.TouchLowerRightHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchLowerRightHandle);
        } else if (handle == TouchHandle.TouchPointAdjustHandle) {
            element.onEvent(boundRect, dx, dy,
                    SvgNode.NodeEventType.TouchPointAdjustHandle);
        }
    }
}
