/*
 * Draws one cubic Bezier curve as a run of dots whose stroke width grows from a minimum to a
 * maximum along the curve. TouchPoint holds the sampled positions and times. The constructor fixes
 * the dot count from the length of the control polygon, and draw evaluates the curve at evenly
 * spaced t values.
 */
package com.belrazo.binder.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.FloatMath;

public class BezierCurve {

    private TouchPoint start;
    private TouchPoint control1;
    private TouchPoint control2;
    private TouchPoint end;

    private int segments;
    private int color;

    public BezierCurve(TouchPoint start, TouchPoint control1, TouchPoint control2,
            TouchPoint end) {
        this.start = start;
        this.control1 = control1;
        this.control2 = control2;
        this.end = end;
        // One dot per unit of control-polygon length, truncated. For (0,0),(3,4),(3,4),(6,8) the
        // sides are 5, 0 and 5, giving 15 dots. If all four points coincide, segments is 0 and
        // draw paints nothing.
        segments = (int) (start.distanceTo(control1) + control1.distanceTo(control2) + control2
                .distanceTo(end));
    }

    public void draw(Canvas canvas, Paint paint, float minWidth, float maxWidth) {

        float originalWidth = paint.getStrokeWidth();
        float widthDelta = maxWidth - minWidth;

        // t runs from 0 up to (segments-1)/segments, so the end point itself (t = 1) is never
        // drawn.
        for (int i = 0; i < segments; i++) {

            float t = (float) i / (float) segments;

            float tt = t * t;
            float ttt = tt * t;
            float u = 1 - t;
            float uu = u * u;
            float uuu = uu * u;

            float x = start.x * uuu;
            float y = start.y * uuu;
            x += 3 * uu * t * getControl1().x;
            y += 3 * uu * t * getControl1().y;
            x += 3 * u * tt * getControl2().x;
            y += 3 * u * tt * getControl2().y;
            x += end.x * ttt;
            y += end.y * ttt;
            paint.setColor(getColor());
            // Width follows t cubed, so it stays near minWidth for most of the curve. With min 2,
            // max 10 and t = 0.5, the width is 2 + 0.125 * 8 = 3.
            paint.setStrokeWidth(minWidth + ttt * widthDelta);
            canvas.drawPoint(x, y, paint);
        }
        // Restores the caller's stroke width; the colour set in the loop is left on the paint.
        paint.setStrokeWidth(originalWidth);
    }

    public int getColor() {
        return color;
    }

    public TouchPoint getControl1() {
        return control1;
    }

    public TouchPoint getControl2() {
        return control2;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public static class TouchPoint {
        public float x;
        public float y;

        public long time;

        private boolean corner;
        private boolean flagged = false;

        public boolean isCorner() {
            return corner;
        }

        public void setFlagged() {
            flagged = true;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public TouchPoint(float x, float y, long time, boolean corner, boolean flag) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.corner = corner;
            this.flagged = flag;
            if (flagged) {
                this.setFlagged();
            }
        }

        protected float distanceTo(TouchPoint point) {
            float dx = x - point.x;
            float dy = y - point.y;
            return FloatMath.sqrt(dx * dx + dy * dy);
        }

        /**
         * Distance per unit of the time field, positive when this point is later. Equal times make
         * the float division give Infinity, or NaN when the points also coincide.
         */
        public float speedTo(TouchPoint point) {
            return distanceTo(point) / (time - point.time);
        }
    }
}
