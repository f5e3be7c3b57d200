/*
 * Represents an axis-aligned rectangle with optional rounded corners that can draw itself on an
 * Android Canvas and write itself out as an SVG rect tag with an inline style. Position, size and
 * corner radii are plain fields. buildPath and toSvg derive the same clamped corner radius from
 * them, and draw builds the path lazily before painting fill and then stroke. translate moves the
 * origin and rebuilds the path at once.
 */
package com.belrazo.binder.element;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class RectElement extends SvgElement {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        // The cast throws ClassCastException unless the source is a RectElement.
        RectElement r = (RectElement)e;
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
        rx = r.rx;
        ry = r.ry;
    }

    private float x;
    private float y;
    private float width;
    private float height;
    private float rx;
    private float ry;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRx() {
        return rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    @Override
    public ElementType getType() {
        return ElementType.svgRect;
    }

    /**
     * Builds the style attribute from the inherited paint settings; a null stroke or fill color is
     * written as none.
     */
    @Override
    public String styleString() {

        StringBuffer stringBuffer = new StringBuffer();

        String strStroke = "none";
        Integer strokeColor = getStroke();
        if (strokeColor != null) {
            // Only the red, green and blue channels are written, so the color's alpha is dropped
            // from the rgb() form.
            int r = Color.red(strokeColor);
            int g = Color.green(strokeColor);
            int b = Color.blue(strokeColor);
            strStroke = String.format("rgb(%d,%d,%d)",r,g,b);
        }

        String strFill = "none";
        if (getFill() != null) {
            int r = Color.red(getFill());
            int g = Color.green(getFill());
            int b = Color.blue(getFill());
            strFill = String.format("rgb(%d,%d,%d)",r,g,b);
        }

        // Locale.US keeps the decimal point a dot in the opacity value. Opacity is held on a 0 to
        // 255 scale, so 127 is written as 0.498039.
        stringBuffer.append(String.format(Locale.US, "style=\"" +
                        "fill:%s;" +
                        "stroke:%s;" +
                        "stroke-opacity:%f;" +
                        "stroke-width:%d;" +
                        "stroke-linecap:%s;" +
                        "stroke-linejoin:%s;" +
                        "stroke-miterlimit:%d;" +
                        "\"",

                // fill
                strFill,

                // stroke
                strStroke,

                // opacity.
                (getOpacity() * 1.0) / 255,

                // stroke-width
                (int) getStrokeWidth(),

                // stroke-linecap
                getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt",

                // stroke-linejoin
                "round",

                // stroke-miterlimit
                (int) getStrokeWidth()
        ));
        return stringBuffer.toString();
    }

    @Override
    public String toSvg() {

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();

        float minReactSize = Math.min(rect.height(), rect.width());

        float fx = getRx();
        float fy = getRx();

        // Clamp the corner radius below half of the smaller side.
        fx = Math.min(getRx(), minReactSize/2 - 1);
        // Both corner radii take the clamped rx value. For example, width 100, height 40 and rx 30
        // give min(30, 40/2 - 1) = min(30, 19) = 19.
        fy = fx;

        // When the smaller side is under 2, the limit is negative and this resets it to square
        // corners: a height of 1 gives 0.5 - 1 = -0.5, so the radius becomes 0.
        if (fx <= 0.0f) {
            fx = fy = 0.0f;
        }
        // When both stored radii are zero the tag leaves out rx and ry. Otherwise it writes the
        // clamped value, cast to int, for each of them.
        if (rx == 0.0f && ry == 0.0f) {
            return String.format("<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                    (int) x,
                    (int) y,
                    (int) width,
                    (int) height,
                    this.styleString()
            );
        }

        return String.format("<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>",
                (int) x,
                (int) y,
                (int) fx,
                (int) fy,
                (int) width,
                (int) height,
                this.styleString()
        );
    }

    @Override
    public void buildPath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        RectF rect = new RectF();
        rect.top = getY();
        rect.bottom = getY() + getHeight();
        rect.left = getX();
        rect.right = getX() + getWidth();

        float minReactSize = Math.min(rect.height(), rect.width());

        float fx = getRx();
        float fy = getRx();

        // Clamp the corner radius below half of the smaller side.
        fx = Math.min(getRx(), minReactSize/2 - 1);
        fy = fx;

        if (fx <= 0.0f) {
            fx = fy = 0.0f;
        }
        // Adds the rectangle to the path clockwise; a zero radius gives plain square corners.
        path.addRoundRect(rect,fx,fy, Path.Direction.CW);
        setPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRenderable()) {
            return;
        }

        // The path is built on first draw only; later changes to the geometry reach it through
        // translate or an explicit buildPath.
        if (path == null) {
            buildPath();
        }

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
        // Only the origin moves while size and radii stay the same, and the path is rebuilt right
        // away so draw sees the new position.
        x += dx;
        y += dy;
        buildPath();
    }
}
