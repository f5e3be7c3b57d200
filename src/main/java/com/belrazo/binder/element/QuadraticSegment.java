/*
 * Holds two points of a quadratic segment, typed curveToQuadratic, and can render them as a text
 * path command that getText then returns.
 */
package com.belrazo.binder.element;

import java.io.Serializable;

public class QuadraticSegment implements com.belrazo.binder.element.PathSegment, Serializable {

    private float x1;
    private float y1;
    private float x2;
    private float y2;
    /**
     * Null until updatePathData runs; the setters do not rebuild it.
     */
    private String pathData = null;

    public QuadraticSegment(float x1, float y1, float x2, float y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public String getText()
    {
        return pathData;
    }
    /**
     * Emits a C command followed by three comma-separated coordinate pairs taken from the two
     * stored points, and ends with a space. Each value is cast to int, which drops fractions
     * toward zero. The 400 is only the buffer's starting capacity.
     */
    public void updatePathData()
    {
        StringBuffer buffer = new StringBuffer(400);

        buffer.append("C");
        buffer.append((int)getX2()).append(",").append((int)getY2()).append(",");
        buffer.append((int)getX1()).append(",").append((int)getY1()).append(",");
        buffer.append((int)getX1()).append(",").append((int)getY1()).append(" ");

        pathData = buffer.toString();
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x) {
        this.x1 = x;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y) {
        this.y1 = y;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x) {
        this.x2 = x;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y) {
        this.y2 = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToQuadratic;
    }
}
