/*
 * Holds the six float coordinates of a cubic curve segment as one entry of a path, and reports its
 * kind as curveToCubic through the PathSegment contract. Each coordinate has its own getter and
 * setter, and the object is Serializable so it can travel with the path that owns it.
 */
package com.belrazo.binder.element;

import java.io.Serializable;

public class CubicSegment implements com.belrazo.binder.element.PathSegment, Serializable {

    private float x1;
    private float y1;
    private float x2;
    private float y2;
    private float x3;
    private float y3;
    /**
     * Text form of the segment that getText returns; none of the setters here change it.
     */
    private String pathData = null;

    public CubicSegment(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.x3 = x3;
        this.y3 = y3;
    }

    @Override
    public String getText()
    {
        return pathData;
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

    public float getX3() {
        return x3;
    }

    public void setX3(float x) {
        this.x3 = x;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y) {
        this.y3 = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToCubic;
    }
}
