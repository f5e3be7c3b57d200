/*
 * Draws an editable straight arrow between two points kept in the inherited point list, turning
 * them into a closed, filled outline of path segments. updatePath is the hub: it reads the first
 * and last points, builds a tapered shaft and head, stores the segments and mirrors the resulting
 * path onto the attached SvgPath. applyPath runs the other way, scanning saved segments to recover
 * the start and end points before rebuilding. Touch code picks a handle in hitTestHandle, which
 * records the chosen end in activeHandle, and moveHandle then shifts that end or both ends before
 * calling updatePath again.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.element.CloseSegment;
import com.belrazo.binder.element.CubicSegment;
import com.belrazo.binder.element.LineSegment;
import com.belrazo.binder.element.MoveSegment;
import com.belrazo.binder.element.PathSegment;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgPath;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class ArrowLineAnnotation extends FreehandAnnotation {
    /**
     * Cached references to the first and last entries of points, refreshed by updatePath and
     * moveHandle and read by hitTestHandle for the end handles.
     */
    private PointF startPoint;
    private PointF endPoint;
    /**
     * Which end a point-adjust drag moves: 0 is the start, and any other value is the end.
     */
    private int activeHandle = 0;

    public ArrowLineAnnotation() {
    }

    @Override
    public void applyPath(SvgElement element) {
        super.applyPath(element);
        if (element instanceof SvgPath) {
            // Loading from a saved element is not an edit, so the annotation starts out
            // unmodified.
            dirty = false;
            SvgPath path = (SvgPath) element;
            if (points == null) {
                points = new ArrayList<PointF>();
            }
            points.clear();

            PointF curPoint = null;
            // Local that shadows the field; it takes the coordinates of the third line after the
            // last cubic, which is where updatePath writes the arrow's end point.
            PointF endPoint = null;
            int lineCount = 0;

            for (int i = 0; i < path.getSegments().size(); i++) {
                PathSegment segment = path.getSegments().get(i);
                segment.getText();

                PathSegment.SegmentType type = segment.getType();
                if (type == PathSegment.SegmentType.moveTo) {
                    MoveSegment moveSegment = (MoveSegment) segment;
                    curPoint = new PointF(moveSegment.getX(), moveSegment.getY());
                } else if (type == PathSegment.SegmentType.lineTo) {
                    LineSegment lineSegment = (LineSegment) segment;
                    lineCount++;
                    if (3 == lineCount && endPoint == null) {
                        endPoint = new PointF(lineSegment.getX(), lineSegment.getY());
                    }
                } else if (type == PathSegment.SegmentType.curveToCubic) {
                    // With the segments updatePath writes, the move is vp1 and the first cubic's
                    // first and third pairs are vp10 and vtip. Since vp10 = vtip - start + vp1,
                    // the shift vtip - vp10 equals start - vp1, so curPoint lands exactly on
                    // start. The second cubic repeats vtip in every pair and adds zero.
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    // The start point is recovered by shifting the move point by the offset from
                    // the cubic's end (its first pair) to its second control point (its third
                    // pair), which undoes the tail offsets written by updatePath.
                    curPoint.set(curPoint.x + cubicSegment.getX3() - cubicSegment.getX1(),
                            curPoint.y + cubicSegment.getY3() - cubicSegment.getY1());
                    // Counting restarts after each cubic, so the line to vp8 is first, vp9 second
                    // and the end point third.
                    lineCount = 0;
                } else if (type == PathSegment.SegmentType.curveToQuadratic) {
                } else if (type == PathSegment.SegmentType.arcTo) {
                } else if (type == PathSegment.SegmentType.close) {
                }
            }

            // -1 leaves no end selected; a later drag without a new hit test falls to the else
            // branches in moveHandle and moves the end point.
            activeHandle = -1;
            // The start goes first and the end second, which is the order updatePath reads them
            // in.
            points.add(curPoint);
            points.add(endPoint);
            updatePath();
        }
    }

    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        super.restoreProperties(props);
        // Restoring saved properties is not counted as a change.
        dirty = false;
    }

    @Override
    public ToolType getType() {
        return ToolType.ArrowLine;
    }

    @Override
    public String getSvgStyle() {
        StringBuffer res = new StringBuffer();
        // Locale.US keeps a dot as the decimal separator. Fill and stroke share the colour, the 0
        // to 255 opacity becomes a fraction (127 gives 0.498), and the stroke width, truncated to
        // an int, also serves as the miter limit.
        res.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%.3f;" +
                        "stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;" +
                        "stroke-miterlimit:%d;\"",
                GeometryUtils.toRgbString(getColor()),
                GeometryUtils.toRgbString(getColor()),
                getOpacity()/255.0f,
                (int) getStrokeWidth(),
                (strokeCap == Paint.Cap.ROUND) ? "round" : "butt",
                (strokeJoin == Paint.Join.ROUND) ? "round" : "miter",
                (int) getStrokeWidth()));
        return res.toString();
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public boolean isHandleAllowed(TouchHandle handle) {
        boolean allow = false;

        // With a listener attached, only the point-adjust and inside handles are accepted; without
        // one, every handle except point-adjust is.
        if (null != listener) {
            if (handle == TouchHandle.TouchPointAdjustHandle || handle == TouchHandle.TouchInsideHandle) {
                allow = true;
            }
        } else {
            if (handle != TouchHandle.TouchPointAdjustHandle) {
                allow = true;
            }
        }

        return allow;
    }

    @Override
    public boolean onTouch(PointF point, long timestamp, View view, boolean touchUp) {
        boolean res = true;

        do {
            // The first touch seeds the start point and reports the bounds. The rebuild changes
            // nothing while only one point exists. Later touches go to the freehand handling.
            if (points.size() == 0) {
                while (points.size() >= 2) {
                    points.remove(1);
                }

                points.add(new PointF(point.x, point.y));
                updatePath();

                if (listener != null) {
                    listener.onEvent(this, getBoundingBox(), true);
                }

                break;
            }

            res = super.onTouch(point, timestamp, view, touchUp);
        } while (false);

        return res;
    }

    @Override
    public TouchHandle hitTestHandle(PointF point) {
        RectF box = getBoundingBox();
        box.inset(-40.0f, -40.0f);     // Try to inset the bounding box to make it easier to touch
        if (!box.contains(point.x, point.y)) {
            return TouchHandle.TouchNoneEffectHandle;
        }

        // End handles need exactly two points; otherwise nothing here is hit.
        if (points.size() != 2) {
            return TouchHandle.TouchNoneEffectHandle;
        }

        PointF p0 = startPoint;
        PointF p1 = endPoint;
        // Each end gets a 90 by 90 square centred on it. The start is tested first, so it wins
        // where the squares overlap, and the choice is recorded for moveHandle.
        RectF rectP0 = new RectF(p0.x - 45.0f, p0.y - 45.0f, p0.x + 45.0f, p0.y + 45.0f);
        RectF rectP1 = new RectF(p1.x - 45.0f, p1.y - 45.0f, p1.x + 45.0f, p1.y + 45.0f);
        if (rectP0.contains(point.x, point.y)) {
            activeHandle = 0;
            return TouchHandle.TouchPointAdjustHandle;
        } else if (rectP1.contains(point.x, point.y)) {
            activeHandle = 1;
            return TouchHandle.TouchPointAdjustHandle;
        }

        // A touch in the grown box but outside both end squares counts as inside only if it also
        // falls within the unexpanded box.
        box = getBoundingBox();
        if (box.contains(point.x, point.y)) {
            return TouchHandle.TouchInsideHandle;
        }

        return TouchHandle.TouchNoneEffectHandle;
    }

    @Override
    public void moveHandle(RectF rect, float dx, float dy, TouchHandle handle) {
        do {
            // Without an attached element, no drag takes effect.
            if (null == element) {
                break;
            }

            // Inside drags translate every point, moving the whole arrow.
            if (handle == TouchHandle.TouchInsideHandle) {
                for (PointF point : points) {
                    point.x += dx;
                    point.y += dy;
                }
            } else if (handle == TouchHandle.TouchPointAdjustHandle) {
                PointF handlePoint = null;

                // The adjust handle moves only the end chosen by the last hit test, and only when
                // exactly two points exist.
                if (points.size() == 2) {
                    if (activeHandle == 0) {
                        handlePoint = points.get(0);
                    } else {
                        handlePoint = points.get(1);
                    }
                }
                if (handlePoint != null) {
                    handlePoint.set(handlePoint.x + dx, handlePoint.y + dy);
                }
            } else {
                // Other handles also move the chosen end, but without checking the point count.
                PointF handlePoint = null;

                if (activeHandle == 0) {
                    handlePoint = points.get(0);
                } else {
                    handlePoint = points.get(1);
                }

                handlePoint.x += dx;
                handlePoint.y += dy;
            }

            // The ends are re-read before rebuilding so that hit testing uses the moved points.
            startPoint = points.get(0);
            endPoint = points.get(1);

            updatePath();
        } while (false);
    }

    /**
     * Writes into vPointLeft and vPointRight the two points that sit margin/2 to each side of p0,
     * perpendicular to p0→p1. Example: p0 (0,0), p1 (10,0) and margin 4 give left (0,2) and right
     * (0,-2). Returns false and puts both points on p0 when p0 and p1 are within 0.0001 of each
     * other.
     */
    private boolean computeOffsetPoints(PointF p0, PointF p1, float margin, PointF vPointLeft, PointF vPointRight) {
        boolean ret = false;

        float vm = (float) (margin / 2.0);
        PointF vt = new PointF();
        PointF vppLeft = new PointF();
        PointF vppRight = new PointF();

        vt.x = p1.x - p0.x;
        vt.y = p1.y - p0.y;
        // The perpendiculars have the same length as vt, so dividing by dist below scales each
        // offset to exactly vm.
        vppLeft.x = -vt.y;
        vppLeft.y = vt.x;
        vppRight.x = vt.y;
        vppRight.y = -vt.x;

        float dist = GeometryUtils.distance(p0, p1);

        do {
            if (dist <= 0.0001) {
                vPointLeft.x = p0.x;
                vPointLeft.y = p0.y;
                vPointRight.x = p0.x;
                vPointRight.y = p0.y;
                break;
            }

            // Offset p0 perpendicular to the line, to the left and to the right.
            vPointLeft.x = p0.x + vm / dist * vppLeft.x;
            vPointLeft.y = p0.y + vm / dist * vppLeft.y;

            vPointRight.x = p0.x + vm / dist * vppRight.x;
            vPointRight.y = p0.y + vm / dist * vppRight.y;

            ret = true;
        } while (false);

        return ret;
    }

    @Override
    public boolean hasContent() {
        // Counts as content only when the first two points are at least 10 units apart, so a tap
        // or a tiny drag does not leave an arrow.
        do {
            if (points != null && points.size() > 1) {
                if (GeometryUtils.distance(points.get(0), points.get(1)) >= 10) {
                    return true;
                }
            }
        } while (false);

        return false;
    }

    /**
     * Linear blend from p0 (t=0) to p1 (t=1). Any t outside that range, including the NaN produced
     * by a zero-length line, yields the midpoint instead.
     */
    private PointF interpolatePoint(PointF p0, PointF p1, float t) {
        PointF vp = new PointF();

        do {
            if (!(t >= 0 && t <= 1)) {
                vp = GeometryUtils.midpoint(p0, p1);
                break;
            }

            vp.x = (1 - t)*p0.x + t*p1.x;
            vp.y = (1 - t)*p0.y + t*p1.y;
        } while (false);

        return vp;
    }

    /**
     * Places the tip beyond p, away from q: the x offset is half the vertical gap between p1 and
     * p2, and the y offset is half their horizontal gap. For start (0,0), end (100,0), vp1
     * (0,1.67) and vp2 (0,-1.67), this gives (-1.67,0), half the shaft width behind the start.
     */
    private PointF computeArrowTip(PointF p1, PointF p2, PointF p, PointF q) {
        PointF vtip = new PointF();

        float alength = Math.abs((p2.y - p1.y) / 2);
        float blength = Math.abs((p2.x - p1.x) / 2);

        if (p.x - q.x > 0) {
            vtip.x = p.x + alength;
        } else {
            vtip.x = p.x - alength;
        }

        if (p.y - q.y > 0) {
            vtip.y = p.y + blength;
        } else {
            vtip.y = p.y - blength;
        }

        return vtip;
    }

    @Override
    public void updatePath() {
        do {
            // With fewer than two points, the path is left as it was.
            if (points.size() < 2) {
                break;
            }

            startPoint = points.get(0);
            // The end is the last point, so any points between the first and last are ignored.
            endPoint = points.get(points.size() - 1);

            PointF vp1 = new PointF();
            PointF vp2 = new PointF();
            PointF vp3 = new PointF();
            PointF vp4 = new PointF();
            PointF vp5 = new PointF();
            PointF vp6 = new PointF();
            PointF vp8 = null;
            PointF vp9 = null;
            PointF vp10 = new PointF();
            PointF vp11 = new PointF();

            float dist = GeometryUtils.distance(startPoint, endPoint);
            // Sizes scale with length and are clamped: margin to 2 to 10, shaft width to 2 to 6
            // and head width to 2 to 25. For a length of 100 they are 6.67, 3.33 and 12.5.
            float margin = dist / 15.0f;

            margin = margin < 2.0f ? 2.0f : (margin > 10.0f ? 10.0f : margin);

            float fixedWidth = dist / 30.0f;
            fixedWidth = fixedWidth < 2.0f ? 2.0f : (fixedWidth > 6.0f ? 6.0f : fixedWidth);

            float fixedStart = dist / 8.0f;
            fixedStart = fixedStart < 2.0f ? 2.0f : (fixedStart > 25.0f ? 25.0f : fixedStart);

            // alpha1 and alpha2 place the two head bases that many margins back from the end;
            // alpha3 sets the outer barb width in margins.
            float alpha1 = 5.0f;
            float alpha2 = 6.0f;
            float alpha3 = 6.0f;

            // Shrink the head proportionally when the line is too short for it
            if (margin * 6.0f > dist) {
                // Example: a length of 10 has margin 2, and 12 > 10, so scale is 10/2/6 ≈ 0.833.
                // That makes alpha2 equal 5, so the barb base reaches right back to the start
                // point.
                float scale = dist / margin / 6.0f;
                alpha1 = 5.0f * scale;
                alpha2 = 6.0f * scale;
                alpha3 = 6.0f * scale;
            }

            // For a length-100 line from (0,0) to (100,0): vp1/vp2 are (0,±1.67) at the start,
            // vp6/vp3 are (66.7,±6.25) where the shaft meets the head, and vp5/vp4 are (60,±20),
            // the barb tips. Interpolation runs from the end, so t is the fraction back toward the
            // start.
            computeOffsetPoints(startPoint, endPoint, fixedWidth, vp1, vp2);
            computeOffsetPoints(interpolatePoint(endPoint, startPoint, (alpha1 * margin) / dist), endPoint, fixedStart, vp6, vp3);
            computeOffsetPoints(interpolatePoint(endPoint, startPoint, (alpha2 * margin) / dist), endPoint, (alpha3 * margin), vp5, vp4);

            PointF vtip = computeArrowTip(vp1, vp2, startPoint, endPoint);

            // Control points of the curved tail
            vp8 = vp3;
            vp9 = vp4;
            // Shifting vp1 by the tip's offset from the start keeps vp10 at that same offset from
            // vp1, which is what lets applyPath recover the start.
            vp10.x = vtip.x - startPoint.x + vp1.x;
            vp10.y = vtip.y - startPoint.y + vp1.y;
            vp11.x = vtip.x - startPoint.x + vp2.x;
            vp11.y = vtip.y - startPoint.y + vp2.y;

            ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
            // The order of these segments is what applyPath relies on when parsing: a move, a
            // line, a cubic whose end and second control point let the start be recovered, then the third
            // line, which is the end point.
            segments.add(new MoveSegment(vp1.x, vp1.y));
            segments.add(new LineSegment(vp1.x, vp1.y));
            segments.add(new CubicSegment(vp10.x, vp10.y, (vtip.x + vp10.x) / 2, (vtip.y + vp10.y) / 2, vtip.x, vtip.y));
            segments.add(new CubicSegment(vtip.x, vtip.y, vtip.x, vtip.y, vtip.x, vtip.y));
            // From the tip, the outline runs along one side to the head base and barb, on to the
            // arrow point, back along the other barb and base, and closing returns to vp1.
            segments.add(new LineSegment(vp8.x, vp8.y));
            segments.add(new LineSegment(vp9.x, vp9.y));
            segments.add(new LineSegment(endPoint.x, endPoint.y));
            segments.add(new LineSegment(vp5.x, vp5.y));
            segments.add(new LineSegment(vp6.x, vp6.y));
            segments.add(new CloseSegment());

            setPathCommands(segments);
            rebuildPath();

            SvgPath svgPath = (SvgPath) element;
            if (svgPath != null) {
                // The element gets its own Path copy and the current segment list, keeping the
                // saved SVG in step with what is drawn.
                svgPath.setPath(new Path(path));
                svgPath.setSegments(getPathCommands());
            }
        } while (false);
    }

    @Override
    public void setStrokeWidth(float value) {
        super.setStrokeWidth(value);
        // Any width change regenerates the outline and the element's copy of it.
        updatePath();
    }

    @Override
    public void getPoints(ArrayList<PointF> dst) {
        // Returns copies, and only when exactly two points exist; otherwise dst is left empty.
        if (dst != null) {
            dst.clear();

            if (points.size() == 2) {
                PointF p0 = new PointF(points.get(0).x, points.get(0).y);
                PointF p1 = new PointF(points.get(1).x, points.get(1).y);
                dst.add(p0);
                dst.add(p1);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        boolean active = false;
        TouchPhase phase = getTouchPhase();
        // Any touch phase other than none marks the arrow as being edited.
        if (phase != TouchPhase.TouchNonePhase) {
            active = true;
        }

        // There may be no path yet after loading; with fewer than two points it stays null and
        // nothing is painted.
        if (path == null) {
            updatePath();
        }

        if (path != null) {
            Paint strokePaint = createStrokePaint();
            if (active && null != element) {
                // Each draw advances the element's dashPhase, so successive frames cycle through
                // three dash settings and the outline appears to move while editing; phases 0 and
                // 2 use the same pattern.
                int mod = element.dashPhase % 3;
                element.dashPhase++;

                DashPathEffect pathEffect = null;
                if (mod == 0) {
                    pathEffect = new DashPathEffect(new float[] {4, 8, 4}, 1);
                } else if (mod == 1) {
                    pathEffect = new DashPathEffect(new float[] {8, 4, 8}, 1);
                }

                if (mod == 2) {
                    pathEffect = new DashPathEffect(new float[] {4, 8, 4}, 1);
                }

                strokePaint.setPathEffect(pathEffect);
            }

            if (strokePaint != null) {
                // The stroke is drawn first, then the fill over the same outline.
                canvas.drawPath(path, strokePaint);
            }

            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
        }

        if (getTouchPhase() != Annotation.TouchPhase.TouchNonePhase) {
            drawHandles(canvas);
        }

        canvas.restore();
    }

    @Override
    public ArrayList<AnnotationMenu.MenuItem2> getMenuItems() {
        ArrayList<AnnotationMenu.MenuItem2> results = new ArrayList<AnnotationMenu.MenuItem2>();
        // Nothing is offered until the arrow is long enough to count as content.
        if (hasContent()) {
            results.add(AnnotationMenu.MenuItem2.MenuItemDone);
            results.add(AnnotationMenu.MenuItem2.MenuItemDelete);
        }

        return results;
    }
}
