/*
 * Captures a pen stroke as timestamped touch points and renders it with variable width into an
 * off-screen bitmap that onDraw copies to the screen. Outside code calls beginTouch, then
 * handleTouchMove, then handleTouchEnd. Each new point passes through addPoint into pendingPoints.
 * drawSegment draws a cubic Bezier whenever four unconsumed points are available, stepping three
 * points so neighbouring segments share an end point. handleTouchEnd pads the stroke to 3n+1
 * points, flags its last point and moves it into points, the committed list that cropping, redraw
 * and replay read, where a flagged point marks where a stroke ends.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.widget.BezierCurve.TouchPoint;

import java.util.ArrayList;

public class MXSignatureView extends View {
    /**
     * Created on the first drawn segment at the view's size; bitmapCanvas draws into it and stays
     * null until then.
     */
    private Bitmap cacheBitmap;
    private int strokeColor = Color.BLUE;
    private Paint paint;
    private float strokeWidth = 15.0f;
    /**
     * Field initializers run in order, so this is clampWidth(15) = 15, taken before the
     * constructor lowers strokeWidth to 5; it is the start width of the first segment.
     */
    private float lastWidth = clampWidth(strokeWidth);
    /**
     * Seed for the speed average in drawSegment, which blends it half-and-half with each new
     * segment's span.
     */
    private float lastSpeed = 3.0f;
    private float lastX;
    private float lastY;
    private Canvas bitmapCanvas;


    /**
     * Index in pendingPoints of the first control point of the next segment; it advances by 3 and
     * goes back to 0 whenever a stroke is committed.
     */
    private int pointIndex = 0;
    /**
     * points holds committed strokes, each ending on a flagged point; pendingPoints holds the
     * stroke in progress.
     */
    private ArrayList<TouchPoint> points = new ArrayList<TouchPoint>();
    private ArrayList<TouchPoint> pendingPoints = new ArrayList<TouchPoint>();

    public MXSignatureView(Context context) {
        this(context, null);
    }

    public MXSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setFocusable(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        this.lastX = this.lastY = Float.NaN;

        // The Paint keeps the 15 set above; from here on strokeWidth is the numerator of the
        // speed-based width in drawSegment.
        strokeWidth = 5.0f;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        // Re-renders every committed point, since each segment takes its color from strokeColor
        // when it is drawn.
        redraw();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        redraw();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller alter what cropping and
     * redraw see.
     */
    public ArrayList<TouchPoint> getAllPoints() {
        return this.points;
    }

    /**
     * Appends to what is already shown rather than replacing it; setStrokeColor and setStrokeWidth
     * each redraw the existing points first, and the int width is widened to float.
     */
    public void replayPoints(ArrayList<TouchPoint> pointsToReplay, int strokeColor, int strokeWidth) {
        setStrokeColor(strokeColor);
        setStrokeWidth(strokeWidth);

        for (TouchPoint point : pointsToReplay) {
            boolean isFlagged = point.isFlagged();
            addPoint(point);
            // A flagged point ends a stroke: commit the pending points as handleTouchEnd does, so
            // the next stroke starts its segments at index 0.
            if (isFlagged) {
                points.addAll(pendingPoints);
                pendingPoints.clear();
                pointIndex = 0;
            }
        }
    }

    public void clear() {
        // Before any segment has been drawn there is no canvas, and this call does nothing,
        // leaving both point lists as they are.
        if (bitmapCanvas != null) {
            points.clear();
            pendingPoints.clear();
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            this.dirty = true;
            this.invalidate();
        }
    }

    public Bitmap getSignatureBitmap() {
        if (cacheBitmap != null) {
            // Crops to the padded bounding box of committed points only; a stroke still in
            // progress is not counted, and with no points the result is null.
            RectF validRect = getValidRect();
            if (validRect != null && !validRect.isEmpty())
                return Bitmap.createBitmap(cacheBitmap, (int)validRect.left, (int)validRect.top, (int)validRect.width(), (int)validRect.height());
            else
                return null;
        } else {
            return null;
        }
    }

    private RectF getValidRect() {
        if (points.size() == 0) {
            return null;
        }
        
        // Min starts at the view size and max at 0, so the first point replaces both.
        float minX = getWidth();
        float minY = getHeight();
        float maxX = 0;
        float maxY = 0;

        for (TouchPoint p : points) {
            if (minX > p.x) {
                minX = p.x;
            }
            if (maxX < p.x) {
                maxX = p.x;
            }
            if (minY > p.y) {
                minY = p.y;
            }
            if (maxY < p.y) {
                maxY = p.y;
            }
        }

        // Pad by 10 px on each side, then clamp to the view; points spanning x 5..200 in a
        // 300-wide view give 0..210.
        minX -= 10.0f;
        maxX += 10.0f;
        minY -= 10.0f;
        maxY += 10.0f;

        minX = minX < 0 ? 0 : minX;
        maxX = maxX > getWidth() ? getWidth() : maxX;
        minY = minY < 0 ? 0 : minY;
        maxY = maxY > getHeight() ? getHeight() : maxY;

        return new RectF(minX, minY, maxX, maxY);
    }

    private void redraw() {
        // Snapshot the committed points, because clear() and the replay below rebuild points from
        // scratch.
        ArrayList<TouchPoint> stackedPoints = new ArrayList<TouchPoint>();
        for (TouchPoint point : points) {
            stackedPoints.add(point);
        }

        clear();
        // Needed when no canvas exists yet, since clear() then leaves points untouched.
        points.clear();

        for (TouchPoint point : stackedPoints) {
            boolean isFlagged = point.isFlagged();
            addPoint(point);
            if (isFlagged) {
                points.addAll(pendingPoints);
                pendingPoints.clear();
                pointIndex = 0;
            }
        }
    }

    private void drawSegment() {
        // Draws only when four points starting at pointIndex exist; with pointIndex 3, indices
        // 3..6 need at least 7 points.
        if (pendingPoints.size() >= 4 && pointIndex + 4 <= pendingPoints.size()) {
            TouchPoint p0, p1, p2, p3;
            p0 = pendingPoints.get(pointIndex);
            p1 = pendingPoints.get(pointIndex + 1);
            p2 = pendingPoints.get(pointIndex + 2);
            p3 = pendingPoints.get(pointIndex + 3);

            BezierCurve segment = new BezierCurve(p0, p1, p2, p3);
            segment.setColor(this.strokeColor);

            // Speed is an even blend of this segment's span and the previous speed, and width
            // falls as speed rises: a span of 7 after lastSpeed 3 gives speed 5, and with
            // strokeWidth 5 a width of 1.
            float speed = p3.distanceTo(p0) * 0.50f + this.lastSpeed * 0.50f;
            float width = clampWidth(this.strokeWidth / speed);
            // Passing lastWidth as the start width ties each segment to the width the previous one
            // ended with.
            this.drawStroke(segment, lastWidth, width);
            invalidate();

            lastWidth = width;
            lastSpeed = speed;
            // Step 3, not 4: the last point of this segment is the first of the next, so 3n+1
            // points give n segments.
            pointIndex += 3;
            dirty = false;
        } else {
            // With fewer than four unconsumed points, a curve whose four control points are all
            // the stroke's first point is drawn; this reads pendingPoints.get(0), so at least one
            // pending point must exist.
            TouchPoint p0, p1, p2, p3;
            p0 = pendingPoints.get(0);
            p1 = pendingPoints.get(0);
            p2 = pendingPoints.get(0);
            p3 = pendingPoints.get(0);

            BezierCurve segment = new BezierCurve(p0, p1, p2, p3);
            float width = clampWidth(this.strokeWidth / p3.distanceTo(p0));
            this.drawStroke(segment, lastWidth, width);
            invalidate();
        }
    }

    private void drawStroke(BezierCurve curve, float lastWidth, float newWidth) {
        // Skipped while the view has no size, since a zero-size bitmap cannot be created; points
        // still collect, and onDraw replays them later through redraw.
        if (getWidth() == 0 || getHeight() == 0)
            return;
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(cacheBitmap);
        }
        curve.draw(bitmapCanvas, paint, lastWidth, newWidth);
    }

    private void addPoint(TouchPoint point) {
        if (pendingPoints.size() > 0) {
            TouchPoint lastPoint = pendingPoints.get(pendingPoints.size() - 1);
            // A point is kept only if it moves and carries a new timestamp; a repeat of either
            // position or time is dropped, which is why handleTouchEnd offsets both when padding.
            if ((lastPoint.x != point.x || lastPoint.y != point.y)
                    && lastPoint.time != point.time) {
                pendingPoints.add(point);
            }
        } else {
            pendingPoints.add(point);
        }
        // Runs even when the point was dropped.
        drawSegment();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The cache holds everything drawn so far; without it, committed points are replayed,
        // which creates the bitmap once the view has a size.
        if (cacheBitmap != null)
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        else if (points.size()>0)
            redraw();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so under wrap_content the view fills the space
        // its parent offers.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    boolean dirty;

    /**
     * Starts a stroke; it must come before handleTouchMove, whose drawSegment call needs a pending
     * point.
     */
    public boolean beginTouch(MotionEvent event) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());
        // An event has started:
        this.lastX = event.getX();
        this.lastY = event.getY();
        TouchPoint touchPoint = new TouchPoint(this.lastX, this.lastY, event.getEventTime(), true, false);
        addPoint(touchPoint);
        // Stops scrolling parents from taking over the gesture mid-stroke; handleTouchEnd releases
        // this.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean handleTouchMove(MotionEvent event) {
        TouchPoint touchPoint = null;
        // Draws any segment already complete before the new batch is added.
        this.drawSegment();

        // Historical samples come first, oldest to newest, then the current position, so points
        // stay in time order.
        for (int i = 0; i < event.getHistorySize(); i++) {
            touchPoint = new TouchPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i), false, false);
            addPoint(touchPoint);
        }
        touchPoint = new TouchPoint(event.getX(), event.getY(), event.getEventTime(), false, false);
        addPoint(touchPoint);

        return true;
    }

    public boolean handleTouchEnd(MotionEvent event) {
        // pad the stroke so its points fill whole bezier segments (3n + 1 points)
        int totalPoints = pendingPoints.size();
        // Round up to the next 3n+1: with 6 points, 5/3 = 1, and 6 > 4 bumps it to 2, giving 7 and
        // one missing point; with 7 points nothing is missing.
        int expectedPoints = ((totalPoints - 1) / 3);
        if (totalPoints > expectedPoints * 3 + 1)
            expectedPoints++;
        expectedPoints = expectedPoints * 3 + 1;
        if (totalPoints == 1) {
            // a single point needs 3 more points to make a bezier curve
            expectedPoints = 4;
        }

        int missPoints = expectedPoints - pendingPoints.size();
        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);
        if (missPoints == 0) {
            // Already 3n+1, so the last real point is flagged as the stroke end.
            pendingPoints.get(totalPoints-1).setFlagged();
        } else {
            for (int i = 0; i < missPoints; i++) {
                boolean isFlagged = (i == missPoints - 1);
                // Each pad point lies 1 px further right and down and 1 ms later than the one
                // before, so addPoint accepts it; only the last is flagged.
                TouchPoint newPoint = new TouchPoint(event.getX() + i + 1.0f, event.getY() + i + 1.0f, event.getEventTime() + i + 1L, false, isFlagged);
                addPoint(newPoint);
            }
        }

        this.lastX = this.lastY = 0.0f;

        // Commit the stroke so cropping and redraw include it, and reset the segment index for the
        // next stroke.
        points.addAll(pendingPoints);
        pendingPoints.clear();
        pointIndex = 0;

        getParent().requestDisallowInterceptTouchEvent(false);

        return true;
    }

    private float clampWidth(float newWidth) {
        // Limits widths to 1..20: 0.4 becomes 1 and 25 becomes 20.
        return Math.max(1, newWidth > 20 ? 20 : newWidth);
    }

}
