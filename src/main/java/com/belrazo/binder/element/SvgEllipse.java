/*
 * Ellipse defined by a center (cx, cy) and radii (rx, ry). buildPath turns these into an oval Path
 * and refreshes the cached bounds through setPath, and draw renders it with the inherited fill and
 * stroke paints. translate moves the center and rebuilds the path, and toSvg writes an ellipse tag
 * whose style comes from styleString.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Locale;

public class SvgEllipse extends SvgElement {

    private float cx;

    private float cy;

    private float rx;

    private float ry;

    public void copyFrom(SvgElement e1) {
        super.copyFrom(e1);

        // Precondition: e1 must be an SvgEllipse, or the cast throws ClassCastException after the
        // shared fields have already been copied.
        SvgEllipse ellipse = (SvgEllipse) e1;
        this.cx = ellipse.cx;
        this.cy = ellipse.cy;
        this.rx = ellipse.rx;
        this.ry = ellipse.ry;

    }

    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    public float getCx() {
        return this.cx;
    }

    public void setCx(float cx) {
        this.cx = cx;
    }

    public float getCy() {
        return this.cy;
    }

    public void setCy(float cy) {
        this.cy = cy;
    }

    public float getRx() {
        return this.rx;
    }

    public void setRx(float rx) {
        this.rx = rx;
    }

    public float getRy() {
        return this.ry;
    }

    public void setRy(float ry) {
        this.ry = ry;
    }

    public SvgElement.ElementType getType() {
        return SvgElement.ElementType.svgEllipse;
    }

    /*	
	<svg> 
	    <ellipse cx="300" cy="150" rx="200" ry="80" style="fill:rgb(200,100,50); stroke:rgb(0,0,100); stroke-width:2" /> 
	</svg>
	*/

    public String styleString() {

        StringBuffer buffer = new StringBuffer();

        String stroke = "none";
        if (this.getStroke() != null) {
            int red = Color.red(getStroke().intValue());
            int green = Color.green(getStroke().intValue());
            int blue = Color.blue(getStroke().intValue());
            stroke = String.format("rgb(%d,%d,%d)", red, green, blue);
        }

        String fill = "none";
        if (this.getFill() != null) {
            int red = Color.red(getFill().intValue());
            int green = Color.green(getFill().intValue());
            int blue = Color.blue(getFill().intValue());
            fill = String.format("rgb(%d,%d,%d)", red, green, blue);
        }

        // Opacity is rescaled from 0-255 to 0-1, so 255 becomes 1.000000 under %f. Colors are
        // written as rgb(), so their alpha is dropped.
        double opacity = (getOpacity().intValue() * 1.0) / 255.0;
        // Any cap other than ROUND, including SQUARE, is written as butt.
        String linecap = getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt";
        String linejoin = "round";

        // Locale.US keeps '.' as the decimal separator. stroke-width and stroke-miterlimit both
        // receive the stroke width truncated to an int, so 2.7 becomes 2.
        buffer.append(
                String.format(Locale.US,
                        "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                        fill, stroke, opacity, (int) this.getStrokeWidth(), linecap, linejoin, (int) getStrokeWidth()));
        return buffer.toString();
    }

    public String toSvg() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("<ellipse ");
        // %.0f rounds coordinates to whole numbers, so 300.6 is written as 301.
        buffer.append(String.format("cx=\"%.0f\" cy=\"%.0f\" ", this.cx, this.cy));
        buffer.append(String.format("rx=\"%.0f\" ry=\"%.0f\" ", this.rx, this.ry));

        buffer.append(this.styleString());

        buffer.append(" />");

        return buffer.toString();
    }

    public void buildPath() {
        // Rewinding reuses the existing Path object instead of allocating one on every rebuild.
        if (this.path == null)
            this.path = new Path();
        else
            this.path.rewind();

        RectF rect = new RectF();
        // Bounding box of the oval: cx=300, cy=150, rx=200, ry=80 gives left 100, top 70, right
        // 500 and bottom 230.
        rect.top = this.getCy() - this.getRy();
        rect.bottom = this.getCy() + this.getRy();
        rect.left = this.getCx() - this.getRx();
        rect.right = this.getCx() + this.getRx();

        this.path.addOval(rect, Path.Direction.CCW);
        // Refreshes the cached bounds. Since path is already non-null, computeBounds does not call
        // back into buildPath.
        this.setPath(this.path);
    }

    public void draw(Canvas canvas) {

        if (!isRenderable()) {
            return;
        }

        if (path == null) {
            buildPath();
        }

        // Fill is drawn first so the stroke is painted on top; either one is skipped when its
        // color resolves to null.
        Paint paint = createFillPaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }

        paint = createStrokePaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }

    }

    public void translate(float xd, float yd) {
        this.cx += xd;
        this.cy += yd;
        // Rebuilding keeps the path and cached bounds in step with the moved center.
        this.buildPath();

    }

}
