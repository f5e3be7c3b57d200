/*
 * Keeps a shape as a list of path segments and turns that list into three outputs: an Android Path
 * for drawing, an SVG path-data string and an SVG style attribute. Segments are mutable, and
 * translate and onEvent edit them in place; onEvent moves each point by weights taken from the
 * element's bounding box, which is why copyFrom builds new segment objects. The cached path
 * inherited from SvgElement is built lazily by draw and rebuilt by buildPath. translate rebuilds
 * it, but the other edits do not. mClosed adds a final close to the drawn path but is never
 * written into the path data.
 */
package com.belrazo.binder.element;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.element.SvgNode.NodeEventType;
import com.belrazo.binder.element.PathSegment.SegmentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Path-data strings are built with String.format without a Locale; the style string uses Locale.US
 * so its decimal separator is always a point.
 */
@SuppressLint("DefaultLocale")
public class SvgPath extends SvgElement {
    /**
     * Ordered segments, drawn and exported in list order. getSegments and setSegments hand out and
     * take in this list itself, not a copy.
     */
    private ArrayList<PathSegment> mSegments;
    /**
     * When true, buildPath closes the drawn path after the last segment even if there is no
     * CloseSegment; toPathData ignores it.
     */
    private boolean mClosed;

    public SvgPath() {
        mSegments = new ArrayList<>();
        mClosed = false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // copyFrom below swaps in freshly built segments, so once it succeeds the clone and this
        // path share no segment objects. If copyFrom throws, the stack trace is printed and the
        // clone is still returned.
        SvgElement e = (SvgElement) super.clone();
        if (e != null) {
            try {
                e.copyFrom(this);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return e;
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        // other must be an SvgPath; this cast throws ClassCastException for any other element.
        SvgPath svgPath = (SvgPath) other;
        // Each segment is rebuilt from its coordinates rather than shared, because translate and
        // onEvent change segments in place.
        ArrayList<PathSegment> segs = new ArrayList<PathSegment>();
        for (PathSegment path : svgPath.mSegments) {
            PathSegment seg = null;
            // Each segment is cast according to its type tag, so a segment whose getType doesn't
            // match its class throws ClassCastException here, just as it does in toPathData,
            // buildPath and translate.
            switch (path.getType()) {
                case moveTo:
                    MoveSegment move = (MoveSegment) path;
                    seg = new MoveSegment(move.getX(), move.getY());
                    break;
                case lineTo:
                    LineSegment line = (LineSegment) path;
                    seg = new LineSegment(line.getX(), line.getY());
                    break;
                case curveToCubic:
                    CubicSegment cubic = (CubicSegment) path;
                    seg = new CubicSegment(cubic.getX1(), cubic.getY1(), cubic.getX2(), cubic.getY2(), cubic.getX3(), cubic.getY3());
                    break;
                case curveToQuadratic:
                    QuadraticSegment qua = (QuadraticSegment) path;
                    seg = new QuadraticSegment(qua.getX1(), qua.getY1(), qua.getX2(), qua.getY2());
                    break;
                case arcTo:
                    ArcSegment arc = (ArcSegment) path;
                    seg = new ArcSegment(arc.getX(), arc.getY(), arc.getRadiusX(), arc.getRadiusY(), arc.getRotation(), arc.isLargeArc(), arc.isSweep());
                    break;
                case close:
                    seg = new CloseSegment();
                    break;
                default:
                    break;
            }
            if (seg != null) {
                segs.add(seg);
            }
        }
        mSegments = segs;
        this.mClosed = svgPath.mClosed;
    }

    /**
     * Builds SVG path data, rounding each coordinate to a whole number with %.0f and adding a
     * trailing space after each command. When a segment's getText is non-null, that text is used
     * verbatim instead. Example: a list holding only a LineSegment at (10.4, 20.6) gives "M0,0
     * L10,21 ".
     */
    public static String toPathData(ArrayList<PathSegment> segments) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            PathSegment ps = segments.get(i);
            String text = ps.getText();
            SegmentType type = ps.getType();
            if (type == SegmentType.moveTo) {
                MoveSegment move = (MoveSegment) ps;
                if (text != null) {
                    sb.append(text);
                } else {
                    sb.append(String.format("M%.0f,%.0f ", move.getX(), move.getY()));
                }
            } else if (type == SegmentType.lineTo) {
                // SVG path data must begin with a moveto, so a list that starts with any other
                // segment type gets a leading M0,0.
                if (i == 0) {
                    sb.append("M0,0 ");
                }
                LineSegment line = (LineSegment) ps;
                if (text != null) {
                    sb.append(text);
                } else {
                    sb.append(String.format("L%.0f,%.0f ", line.getX(), line.getY()));
                }
            } else if (type == SegmentType.curveToCubic) {
                if (i == 0) {
                    sb.append("M0,0 ");
                }
                CubicSegment cubic = (CubicSegment) ps;
                if (text != null) {
                    sb.append(text);
                } else {
                    // The end point is stored in X1,Y1 and the two control points in X2,Y2 and
                    // X3,Y3, so they are reordered into SVG order: controls first, end point last.
                    sb.append(String.format("C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", cubic.getX2(), cubic.getY2(), cubic.getX3(), cubic.getY3(), cubic.getX1(), cubic.getY1()));
                }
            } else if (type == SegmentType.curveToQuadratic) {
                if (i == 0) {
                    sb.append("M0,0 ");
                }
                QuadraticSegment qua = (QuadraticSegment) ps;
                if (text != null) {
                    sb.append(text);
                } else {
                    // A quadratic is written as a cubic C command whose first control point is
                    // X2,Y2 and whose second control point and end point are both X1,Y1.
                    sb.append(String.format("C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ", qua.getX2(), qua.getY2(), qua.getX1(), qua.getY1(), qua.getX1(), qua.getY1()));
                }
            } else if (type == SegmentType.arcTo) {
                if (i == 0) {
                    sb.append("M0,0 ");
                }
                ArcSegment arc = (ArcSegment) ps;
                if (text != null) {
                    sb.append(text);
                } else {
                    // An arc is written as a straight line to its end point. ArcSegment.getText is
                    // always null, so this branch is the one taken.
                    sb.append(String.format("L%.0f,%.0f ", arc.getX(), arc.getY()));
                }
            } else if (type == SegmentType.close) {
                if (i == 0) {
                    // Unlike the other prefixes, this one has no trailing space, so a list holding
                    // only a close segment gives "M0,0Z".
                    sb.append("M0,0");
                }
                if (text != null) {
                    sb.append(text);
                } else {
                    sb.append("Z");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns the live list. Adding to it or changing its segments edits this path, but the drawn
     * path follows only after buildPath runs.
     */
    public ArrayList<PathSegment> getSegments() {
        return mSegments;
    }

    /**
     * The given list is kept as it is, without a copy. A null list would make later calls such as
     * getLastSegment throw.
     */
    public void setSegments(ArrayList<PathSegment> segments) {
        this.mSegments = segments;
    }

    /**
     * Appends without rebuilding the drawn path, so buildPath must run before draw if a path was
     * already built.
     */
    public void addSegment(PathSegment segment) {
        mSegments.add(segment);
    }

    /**
     * Returns null for an empty list instead of throwing.
     */
    public PathSegment getLastSegment() {
        int count = mSegments.size();
        PathSegment last = null;
        if (count > 0) {
            last = mSegments.get(count - 1);
        }
        return last;
    }

    public boolean isClosed() {
        return mClosed;
    }

    /**
     * The new value reaches the drawn path only at the next buildPath.
     */
    public void setClosed(boolean closed) {
        this.mClosed = closed;
    }

    @Override
    public boolean containsPoint(PointF point) {
        // Only the rectangle that computeBounds returns is tested, not the path's outline.
        if (point == null) {
            return false;
        }
        if (path != null) {
            return computeBounds().contains(point.x, point.y);
        }
        return computeBounds().contains(point.x, point.y);
    }

    @Override
    public ElementType getType() {
        return ElementType.svgPath;
    }

    @Override
    public String styleString() {
        StringBuffer sb = new StringBuffer();
        // getStroke and getFill return Integer colors, where null means none. Only the red, green
        // and blue channels are written, so each color's own alpha is dropped.
        Integer strokeColor = this.getStroke();
        String stroke = "none";
        if (strokeColor != null) {
            int red = Color.red(strokeColor);
            int green = Color.green(strokeColor);
            int blue = Color.blue(strokeColor);
            stroke = String.format("rgb(%d,%d,%d)", red, green, blue);
        }
        String fill = "none";
        if (this.getFill() != null) {
            int red = Color.red(getFill());
            int green = Color.green(getFill());
            int blue = Color.blue(getFill());
            fill = String.format("rgb(%d,%d,%d)", red, green, blue);
        }
        // Opacity on a 0 to 255 scale becomes 0 to 1; for example, 128 gives 0.501961 once %f
        // prints six decimals. It is written only as stroke-opacity.
        double alpha = getOpacity() * 1.0 / 255;
        // Stroke width is truncated, so 2.7 becomes 2. The same truncated value is also used as
        // the miter limit.
        int strokeWidth = (int) this.getStrokeWidth();

        // Any cap other than ROUND, including SQUARE, is written as butt. The line join is always
        // written as round.
        String strokeLineCap = (this.getStrokeCap() == Paint.Cap.ROUND) ? "round" : "butt";
        String strokelineJoin = "round";
        int strokeMiterLimit = (int) this.getStrokeWidth();

        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"", fill, stroke, alpha, strokeWidth, strokeLineCap, strokelineJoin, strokeMiterLimit));
        return sb.toString();
    }

    @Override
    public String toSvg() {
        StringBuffer sb = new StringBuffer();
        // Produces one element such as <path d="M10,20 L30,40 " style="fill:none;..." />. The data
        // comes from mSegments alone, so mClosed adds no Z here.
        sb.append("<path ");
        sb.append("d=\"");
        sb.append(toPathData(mSegments));
        sb.append("\" ");
        sb.append(styleString());
        sb.append(" />");
        return sb.toString();
    }

    @Override
    public void buildPath() {
        // rewind empties the existing Path but keeps its internal storage, so repeated rebuilds
        // reuse one Path object.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        List<PathSegment> segments = this.getSegments();

        // A move followed by a line to the same point would give a zero-length path, so it is
        // drawn as a one-unit diagonal instead: (5,5) to (5,5) becomes a line from (5,5) to (6,6).
        if (segments.size() == 2) {
            PathSegment aseg = segments.get(0);
            PathSegment bseg = segments.get(1);
            if (aseg.getType() == SegmentType.moveTo && bseg.getType() == SegmentType.lineTo) {
                MoveSegment move = (MoveSegment) aseg;
                LineSegment line = (LineSegment) bseg;
                if (move.getX() == line.getX() && move.getY() == line.getY()) {
                    path.moveTo(move.getX(), move.getY());
                    path.lineTo(line.getX() + 1, line.getY() + 1);
                    this.setPath(path);
                    // close if needs
                    if (this.isClosed()) {
                        path.close();
                    }
                    // Returning here skips the general loop below, which would otherwise add both
                    // segments to the path a second time.
                    return;
                }
            }

        }

        for (PathSegment ps : segments) {
            SegmentType type = ps.getType();
            if (type == SegmentType.moveTo) {
                MoveSegment move = (MoveSegment) ps;
                path.moveTo(move.getX(), move.getY());
            } else if (type == SegmentType.lineTo) {
                LineSegment line = (LineSegment) ps;
                path.lineTo(line.getX(), line.getY());
            } else if (type == SegmentType.curveToCubic) {
                CubicSegment cubic = (CubicSegment) ps;
                // This uses the same point order as toPathData: X2,Y2 and X3,Y3 are the control
                // points and X1,Y1 is the end point.
                path.cubicTo(cubic.getX2(), cubic.getY2(), cubic.getX3(), cubic.getY3(), cubic.getX1(), cubic.getY1());
            } else if (type == SegmentType.curveToQuadratic) {
                QuadraticSegment qua = (QuadraticSegment) ps;
                // quadTo takes the control point X2,Y2 first, then the end point X1,Y1.
                path.quadTo(qua.getX2(), qua.getY2(), qua.getX1(), qua.getY1());
            } else if (type == SegmentType.arcTo) {
                ArcSegment arc = (ArcSegment) ps;
                // arcs are approximated by a straight line to the end point
                path.lineTo(arc.getX(), arc.getY());
            } else if (type == SegmentType.close) {
                // A CloseSegment closes only the current subpath; a later moveTo starts a new one.
                path.close();
            }
        }

        // close if needs
        if (this.isClosed()) {
            path.close();
        }
        this.setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        // isRenderable comes from SvgElement. When it is false, nothing is drawn and the path is
        // not built.
        if(!isRenderable()){
            return;
        }
        // The path is built only on the first draw. Later segment edits show up only after
        // buildPath, which translate calls.
        if (path == null) {
            buildPath();
        }
        if (path != null) {
            // Fill is drawn before stroke so the stroke stays on top. Either paint may be null,
            // which skips that pass.
            Paint fillPaint = this.createFillPaint();
            canvas.save();
            if (fillPaint != null) {
                canvas.drawPath(path, fillPaint);
            }
            Paint strokePaint = this.createStrokePaint();
            if (strokePaint != null) {
                canvas.drawPath(path, strokePaint);
            }
            canvas.restore();
        }
    }


    @Override
    public void translate(float dx, float dy) {
        // Every coordinate of every segment moves by the same offset, so shape and size stay the
        // same. Close segments have no coordinates and fall through to default.
        for (PathSegment ps : getSegments()) {
            SegmentType type = ps.getType();
            switch (type) {
                case moveTo:
                    MoveSegment move = (MoveSegment) ps;
                    move.setX(move.getX() + dx);
                    move.setY(move.getY() + dy);
                    break;
                case lineTo:
                    LineSegment line = (LineSegment) ps;
                    line.setX(line.getX() + dx);
                    line.setY(line.getY() + dy);
                    break;
                case curveToCubic:
                    CubicSegment cubic = (CubicSegment) ps;
                    cubic.setX1(cubic.getX1() + dx);
                    cubic.setY1(cubic.getY1() + dy);
                    cubic.setX2(cubic.getX2() + dx);
                    cubic.setY2(cubic.getY2() + dy);
                    cubic.setX3(cubic.getX3() + dx);
                    cubic.setY3(cubic.getY3() + dy);
                    break;
                case curveToQuadratic:
                    // Both the end point and the control point of a quadratic move.
                    QuadraticSegment qud = (QuadraticSegment) ps;
                    qud.setX1(qud.getX1() + dx);
                    qud.setY1(qud.getY1() + dy);
                    qud.setX2(qud.getX2() + dx);
                    qud.setY2(qud.getY2() + dy);
                    break;
                case arcTo:
                    ArcSegment arc = (ArcSegment) ps;
                    arc.setX(arc.getX() + dx);
                    arc.setY(arc.getY() + dy);
                    break;
                default:
                    break;
            }
        }
        // Rebuilding here keeps the drawn path in step with the moved points, since draw only
        // builds a path that is missing.
        buildPath();
    }

    @Override
    public void onEvent(RectF boundingBox, float dx, float dy, NodeEventType type) {
        if(type == NodeEventType.TouchInsideHandle){
            // The inside handle moves the whole shape; translate also rebuilds the path.
            translate(dx, dy);
        }else if(type == NodeEventType.TouchUpperLeftHandle
              || type == NodeEventType.TouchMiddleLeftHandle
              || type == NodeEventType.TouchUpperMiddleHandle){
            // Before any weight is applied, dy is doubled for the middle-left handle and dx for
            // the upper-middle handle.
            if(type==NodeEventType.TouchMiddleLeftHandle){
                dy *= 2;
            }
            if(type==NodeEventType.TouchUpperMiddleHandle){
                dx *= 2;
            }
            RectF bond = boundingBox;
            // Points are changed when both new sizes stay above 2, or when neither offset is
            // positive.
            if(!(bond.width() - dx <= 2) && !(bond.height()- dy <= 2) || !(dx>0) && !(dy>0)){
                // Example of the guard above: with width 10 and dx 9, the new width of 1 is not
                // above 2 and dx is positive, so no point moves.
                for (PathSegment ps : mSegments) {
                    SegmentType segType = ps.getType();
                    switch (segType){
                        case moveTo:{
                            MoveSegment seg = (MoveSegment) ps;
                            // These weights are 1 on the left and top edges and 0 on the right and
                            // bottom edges, so points on those far edges stay put while points on
                            // the near edges take the full offset. With left=0, width=100, top=0
                            // and height=50, a point at (25, 10) gets px 0.75 and py 0.8.
                            float px = (bond.width() - (seg.getX() - bond.left))/bond.width();
                            float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }break;
                        case lineTo:{
                            LineSegment seg = (LineSegment) ps;
                            float px = (bond.width() - (seg.getX() - bond.left))/bond.width();
                            float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        case curveToCubic:{
                            CubicSegment seg = (CubicSegment) ps;
                            float px = (bond.width() - (seg.getX1() - bond.left))/bond.width();
                            float py = (bond.height()- (seg.getY1() - bond.top))/bond.height();
                            // Each of the three cubic points gets its own weights, computed from
                            // its own position.
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);

                            px = (bond.width() - (seg.getX2() - bond.left))/bond.width();
                            py = (bond.height()- (seg.getY2() - bond.top))/bond.height();
                            seg.setX2(seg.getX2()+px*dx);
                            seg.setY2(seg.getY2()+py*dy);

                            px = (bond.width() - (seg.getX3() - bond.left))/bond.width();
                            py = (bond.height()- (seg.getY3() - bond.top))/bond.height();
                            seg.setX3(seg.getX3()+px*dx);
                            seg.setY3(seg.getY3()+py*dy);
                        }
                        break;
                        case curveToQuadratic:{
                            QuadraticSegment seg = (QuadraticSegment) ps;
                            float px = (bond.width() - (seg.getX1() - bond.left))/bond.width();
                            float py = (bond.height()- (seg.getY1() - bond.top))/bond.height();
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);
                        }
                        break;
                        case arcTo:{
                            ArcSegment seg = (ArcSegment) ps;
                            float px = (bond.width() - (seg.getX() - bond.left))/bond.width();
                            float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }else if(type == NodeEventType.TouchMiddleRightHandle
                        || type == NodeEventType.TouchUpperRightHandle){
            // Only the middle-right handle doubles its offset, and only dy; the upper-right handle
            // uses dx and dy as given.
            if(type == NodeEventType.TouchMiddleRightHandle){
                dy *= 2;
            }
        RectF bond = boundingBox;
        // The checks mirror the left-handle case: both sizes must stay above 2, or dx must not
        // be negative and dy must not be positive.
        if(!(bond.width() + dx <= 2) && !(bond.height()- dy <= 2) || !(dx<0) && !(dy>0)){
            for (PathSegment ps : mSegments) {
                SegmentType segType = ps.getType();
                switch (segType){
                    case moveTo:{
                        MoveSegment seg = (MoveSegment) ps;
                        // px is 0 on the left edge and 1 on the right, so the left edge stays
                        // fixed and the right edge takes all of dx. py is 1 at the top and 0 at
                        // the bottom, as for the upper-left handle. With left=0 and width=100, a
                        // point at x=80 moves by 0.8*dx.
                        float px = (seg.getX() - bond.left)/bond.width();
                        float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                        seg.setX(seg.getX()+px*dx);
                        seg.setY(seg.getY()+py*dy);
                    }break;
                    case lineTo:{
                        LineSegment seg = (LineSegment) ps;
                        float px = (seg.getX() - bond.left)/bond.width();
                        float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                        seg.setX(seg.getX()+px*dx);
                        seg.setY(seg.getY()+py*dy);
                    }
                    break;
                    case curveToCubic:{
                        CubicSegment seg = (CubicSegment) ps;
                        // Each cubic point is weighted separately from its own position, as in the
                        // left-handle case.
                        float px = (seg.getX1() - bond.left)/bond.width();
                        float py = (bond.height()- (seg.getY1() - bond.top))/bond.height();
                        seg.setX1(seg.getX1()+px*dx);
                        seg.setY1(seg.getY1()+py*dy);

                        px = (seg.getX2() - bond.left)/bond.width();
                        py = (bond.height()- (seg.getY2() - bond.top))/bond.height();
                        seg.setX2(seg.getX2()+px*dx);
                        seg.setY2(seg.getY2()+py*dy);

                        px = (seg.getX3() - bond.left)/bond.width();
                        py = (bond.height()- (seg.getY3() - bond.top))/bond.height();
                        seg.setX3(seg.getX3()+px*dx);
                        seg.setY3(seg.getY3()+py*dy);
                    }
                    break;
                    case curveToQuadratic:{
                        QuadraticSegment seg = (QuadraticSegment) ps;
                        float px = (seg.getX1() - bond.left)/bond.width();
                        float py = (bond.height()- (seg.getY1() - bond.top))/bond.height();
                        seg.setX1(seg.getX1()+px*dx);
                        seg.setY1(seg.getY1()+py*dy);
                    }
                    break;
                    case arcTo:{
                        ArcSegment seg = (ArcSegment) ps;
                        float px = (seg.getX() - bond.left)/bond.width();
                        float py = (bond.height()- (seg.getY() - bond.top))/bond.height();
                        seg.setX(seg.getX()+px*dx);
                        seg.setY(seg.getY()+py*dy);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        }else if(type == NodeEventType.TouchLowerLeftHandle
                        || type == NodeEventType.TouchLowerMiddleHandle){
            // Only the lower-middle handle doubles its offset, and only dx.
            if(type == NodeEventType.TouchLowerMiddleHandle){
                dx *= 2;
            }
            RectF bond = boundingBox;
            // Points change when the width after subtracting dx and the height after adding dy
            // both stay above 2, or when dx is not positive and dy is not negative. Example: a
            // height of 3 with dy -2 gives 1, and since dy is negative, no point moves.
            if(!(bond.width() - dx <= 2) && !(bond.height()+ dy <= 2) || !(dx>0) && !(dy<0)){
                for (PathSegment ps : mSegments) {
                    SegmentType segType = ps.getType();
                    switch (segType){
                        case moveTo:{
                            MoveSegment seg = (MoveSegment) ps;
                            // The x weight is 1 at the left edge and 0 at the right edge. With
                            // left=0 and width=100, x=25 moves by 0.75*dx; y moves most at the
                            // bottom edge and not at all at the top.
                            float px = 1 - (seg.getX() - bond.left)/bond.width();
                            float py = 1 -(bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }break;
                        case lineTo:{
                            LineSegment seg = (LineSegment) ps;
                            float px = 1 - (seg.getX() - bond.left)/bond.width();
                            float py = 1 - (bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        case curveToCubic:{
                            CubicSegment seg = (CubicSegment) ps;
                            // The three cubic points are weighted one by one from their own
                            // positions.
                            float px = 1 - (seg.getX1() - bond.left)/bond.width();
                            float py = 1 - (bond.height()- (seg.getY1() - bond.top))/bond.height();
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);

                            px = 1 - (seg.getX2() - bond.left)/bond.width();
                            py = 1 -(bond.height()- (seg.getY2() - bond.top))/bond.height();
                            seg.setX2(seg.getX2()+px*dx);
                            seg.setY2(seg.getY2()+py*dy);

                            px = 1 - (seg.getX3() - bond.left)/bond.width();
                            py = 1 - (bond.height()- (seg.getY3() - bond.top))/bond.height();
                            seg.setX3(seg.getX3()+px*dx);
                            seg.setY3(seg.getY3()+py*dy);
                        }
                        break;
                        case curveToQuadratic:{
                            QuadraticSegment seg = (QuadraticSegment) ps;
                            float px = 1 - (seg.getX1() - bond.left)/bond.width();
                            float py = 1 -(bond.height()- (seg.getY1() - bond.top))/bond.height();
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);
                        }
                        break;
                        case arcTo:{
                            ArcSegment seg = (ArcSegment) ps;
                            float px = 1 - (seg.getX() - bond.left)/bond.width();
                            float py = 1 - (bond.height()- (seg.getY() - bond.top))/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }else if(type == NodeEventType.TouchLowerRightHandle){
            if(type == NodeEventType.TouchLowerMiddleHandle){
                dx *= 2;
            }
            RectF bond = boundingBox;
            // Here both offsets grow or shrink the box directly. Points change when width+dx and
            // height+dy both stay above 2, or when neither dx nor dy is negative.
            if(!(bond.width() + dx <= 2) && !(bond.height()+ dy <= 2) || !(dx<0) && !(dy<0)){
                for (PathSegment ps : mSegments) {
                    SegmentType segType = ps.getType();
                    switch (segType){
                        case moveTo:{
                            MoveSegment seg = (MoveSegment) ps;
                            // Both weights are 0 at the top-left corner and 1 at the bottom-right,
                            // so the top-left corner stays fixed. With left=0, top=0, width=100
                            // and height=50, the point (50, 25) with dx=10 and dy=4 moves to (55,
                            // 27).
                            float px = (seg.getX() - bond.left)/bond.width();
                            float py = (seg.getY() - bond.top)/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }break;
                        case lineTo:{
                            LineSegment seg = (LineSegment) ps;
                            float px = (seg.getX() - bond.left)/bond.width();
                            float py = (seg.getY() - bond.top)/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        case curveToCubic:{
                            CubicSegment seg = (CubicSegment) ps;
                            // Each cubic point is scaled away from the fixed top-left corner by
                            // its own weights.
                            float px = (seg.getX1() - bond.left)/bond.width();
                            float py = (seg.getY1() - bond.top)/bond.height();
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);

                            px = (seg.getX2() - bond.left)/bond.width();
                            py = (seg.getY2() - bond.top)/bond.height();
                            seg.setX2(seg.getX2()+px*dx);
                            seg.setY2(seg.getY2()+py*dy);

                            px = (seg.getX3() - bond.left)/bond.width();
                            py = (seg.getY3() - bond.top)/bond.height();
                            seg.setX3(seg.getX3()+px*dx);
                            seg.setY3(seg.getY3()+py*dy);
                        }
                        break;
                        case curveToQuadratic:{
                            QuadraticSegment seg = (QuadraticSegment) ps;
                            float px = (seg.getX1() - bond.left)/bond.width();
                            float py = (seg.getY1() - bond.top)/bond.height();
                            seg.setX1(seg.getX1()+px*dx);
                            seg.setY1(seg.getY1()+py*dy);
                        }
                        break;
                        case arcTo:{
                            ArcSegment seg = (ArcSegment) ps;
                            float px = (seg.getX() - bond.left)/bond.width();
                            float py = (seg.getY() - bond.top)/bond.height();
                            seg.setX(seg.getX()+px*dx);
                            seg.setY(seg.getY()+py*dy);
                        }
                        break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
