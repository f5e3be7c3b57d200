/*
 * Models an SVG line segment between two points that can copy, move, serialize and paint itself.
 * Its path is a single moveTo/lineTo from the first point to the second; translate rebuilds it,
 * the first draw builds it when absent, and it is drawn with createStrokePaint. toSvg writes the
 * end points rounded to whole numbers, followed by styleString, which overrides the inherited
 * style with one built from stroke, fill, opacity and stroke width.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.Locale;

public class SvgLine extends SvgElement {

    private float x1;
    private float y1;
    private float x2;
    private float y2;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement d) {
        super.copyFrom(d);
        // Throws ClassCastException when d is not an SvgLine; the four coordinates are plain
        // floats, so nothing is shared with d.
        SvgLine temp = (SvgLine) d;
        x1 = temp.x1;
        x2 = temp.x2;
        y1 = temp.y1;
        y2 = temp.y2;
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgLine;
    }

    @Override
    public String styleString() {
        StringBuffer sb = new StringBuffer();
        final String styleFormat = "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"";

        String stroke = "none";
        Integer strokeColor = getStroke();
        // Only the red, green and blue channels are written, so the color's alpha is dropped; a
        // null stroke writes none.
        if (strokeColor != null) {
            int red = Color.red(strokeColor);
            int blue = Color.blue(strokeColor);
            int green = Color.green(strokeColor);
            stroke = String.format("rgb(%d,%d,%d)", red, green, blue);
        }

        String fillColorStr = "none";
        if (getFill() != null) {
            int fillColor = getFill();
            int red = Color.red(fillColor);
            int blue = Color.blue(fillColor);
            int green = Color.green(fillColor);
            fillColorStr = String.format("rgb(%d,%d,%d)", red, green, blue);
        }
        // Opacity is read as 0 to 255 and scaled to 0 to 1, so 128 gives 0.501961 under Locale.US.
        // The width is truncated to int and is also used as the miter limit, and the join is
        // always round.
        sb.append(String.format(Locale.US, styleFormat, fillColorStr, stroke, getOpacity() * 1.0 / 255,
                (int) getStrokeWidth(),
                (getStrokeCap() == Paint.Cap.ROUND) ? "round" : "butt",
                "round",
                (int) getStrokeWidth()));

        return sb.toString();
    }

    @Override
    public String toSvg() {
        final String openTag = "<line ";
        StringBuffer result = new StringBuffer();
        // %.0f rounds instead of truncating, so 3.6 writes "4", unlike the int casts in SvgImage.
        String startPoint = String.format("x1=\"%.0f\" y1=\"%.0f\" ", x1, y1);
        String endPoint = String.format("x2=\"%.0f\" y2=\"%.0f\" ", x2, y2);

        result.append(openTag);
        result.append(startPoint);
        result.append(endPoint);

        String style = styleString();
        result.append(style);
        result.append(" />");

        return result.toString();
    }

    @Override
    public void buildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        // The path is open, so only a stroke paint makes it visible.
        path.moveTo(getX1(), getY1());
        path.lineTo(getX2(), getY2());
        setPath(path);
    }


    @Override
    public void draw(Canvas canvas) {
        // The path is built lazily on the first draw; translate rebuilds it after a move.
        if (!isRenderable()) return;
        if (this.path == null) {
            buildPath();
        }
        // A null paint from createStrokePaint skips drawing.
        Paint paint = createStrokePaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }
    }

    @Override
    public void translate(float dx, float dy) {
        x1 += dx;
        y1 += dy;
        x2 += dx;
        y2 += dy;
        // Rebuilding keeps the path in step with the moved end points.
        buildPath();
    }

}
