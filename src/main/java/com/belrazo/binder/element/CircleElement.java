/*
 * Holds a circle's centre and radius and builds a clockwise circular Path from them. It draws that
 * path with the element's fill and stroke paints, and a move shifts the centre and rebuilds the
 * path.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class CircleElement extends SvgElement
{
    private float cx;
    private float cy;
    private float radius;

    /**
     * The cast requires other to be a CircleElement; any other subclass throws ClassCastException.
     */
    @Override
    public void copyFrom(SvgElement other)
    {
        super.copyFrom(other);
        CircleElement element = (CircleElement) other;
        cx = element.cx;
        cy = element.cy;
        radius = element.radius;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {

        return super.clone();
    }

    public float getCx()
    {
        return cx;
    }

    public void setCx(float cx)
    {
        this.cx = cx;
    }

    public float getCy()
    {
        return cy;
    }

    public void setCy(float cy)
    {
        this.cy = cy;
    }

    public float getRadius()
    {
        return radius;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
    }

    @Override
    public ElementType getType()
    {
        return ElementType.svgCircle;
    }

    /**
     * Rewinds and reuses the existing Path rather than allocating a new one on each rebuild.
     */
    @Override
    public void buildPath()
    {
        if (path == null)
            path = new Path();
        else
            path.rewind();

        path.addCircle(getCx(), getCy(), getRadius(), Path.Direction.CW);
        setPath(path);
    }

    @Override
    public String toSvg()
    {
        return null;
    }

    /**
     * The path is built lazily on the first draw. Fill is painted before stroke, so the outline
     * sits on top, and either pass is skipped when its paint factory returns null.
     */
    @Override
    public void draw(Canvas canvas)
    {
        if (isRenderable())
        {
            if (path == null)
                buildPath();
            if (path != null)
            {
                Paint paint = createFillPaint();
                if (paint != null)
                    canvas.drawPath(path, paint);

                Paint strokePaint = createStrokePaint();
                if (strokePaint != null)
                    canvas.drawPath(path, strokePaint);
            }
        }
    }

    /**
     * The path is rebuilt at once so drawing reflects the new centre. draw only builds a path when
     * none exists, so without this it would keep the old one.
     */
    @Override
    public void translate(float deltaX, float deltaY)
    {
        cx += deltaX;
        cy += deltaY;
        buildPath();
    }
}
