package com.belrazo.binder.annotation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PointF;

public class GeometryUtils {

	public static PointF midpoint(PointF p1, PointF p2) {
        float midpointX = (p1.x + p2.x) / 2;
        float midpointY = (p2.y + p1.y) / 2;

        return new PointF(midpointX, midpointY);
    }

    public static float distance(PointF a, PointF b) {
        float dx = (a.x - b.x);
        float dy = (a.y - b.y);

        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Calculate the control points of the quadratic curve according to 3 points
     *
     * @param pt0 start point of the quad curve
     * @param pt1 passing point of the quad curve
     * @param pt2 end point of the quad curve
     * @return the control point of the quad curve
     */
    public static PointF controlPoint(PointF pt0, PointF pt1, PointF pt2) {
        // Coincident points give no curve direction, so the end point is returned to avoid
        // dividing zero by zero below.
        if (pt0.equals(pt1.x, pt1.y)) {
            return new PointF(pt2.x, pt2.y);
        }

        if (pt1.equals(pt2.x, pt2.y)) {
            return new PointF(pt2.x, pt2.y);
        }

        double x0 = (pt0.x + pt1.x) / 2;
        double y0 = (pt0.y + pt1.y) / 2;
        double x1 = (pt1.x + pt2.x) / 2;
        double y1 = (pt1.y + pt2.y) / 2;

        // ratio of the first segment length to the total length
        double len01 = Math.sqrt((pt1.x - pt0.x) * (pt1.x - pt0.x) + (pt1.y - pt0.y) * (pt1.y - pt0.y));
        // m is the share of the path length in the first segment, e.g. lengths 3 and 1 give
        // m=0.75.
        double m = len01 / (Math.sqrt((pt2.x - pt1.x) * (pt2.x - pt1.x) + (pt2.y - pt1.y) * (pt2.y - pt1.y)) + len01);
        double a2bx = x0 + m * (x1 - x0);
        double a2by = y0 + m * (y1 - y0);

        // With factors of 1 the step below moves fully to the second midpoint, making resx equal
        // x1 before the shift.
        double resx0 = 1.0f;
        double resy0 = 1.0f;

        double resx = a2bx + resx0 * (x1 - a2bx);
        double resy = a2by + resy0 * (y1 - a2by);
        // Shifting by pt1 minus the split point places the curve through pt1.
        resx = resx + pt1.x - a2bx;
        resy = resy + pt1.y - a2by;

        PointF pt = new PointF((float) resx, (float) resy);
        return pt;
    }

    /**
     * @description convert color value to  string format, such as:"rgb(255,255,0)"
     * @param color Color, optional
     * @return color string
     */
    @SuppressLint("DefaultLocale")
    public static String toRgbString(Integer color) {

        // Null maps to black; alpha is dropped from the output.
        if (color == null) {
            return "rgb(0,0,0)";
        }

        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        return String.format("rgb(%d,%d,%d)", r, g, b);
    }
}
