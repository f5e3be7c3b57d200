/*
 * Stores the point that a path moves to before drawing, and renders it as an M command string on
 * request.
 */
package com.belrazo.binder.element;

import java.io.Serializable;

public class MoveSegment implements com.belrazo.binder.element.PathSegment, Serializable {

    private float x;
    private float y;
    private String pathData = null;

    public MoveSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String getText() {
        return pathData;
    }
    /**
     * Writes M, then x and y cast to int, then a space, so (0.5, 7.99) becomes "M0,7 ". Call it
     * again after setX or setY, because getText returns the last text built.
     */
    public void updatePathData()
    {
        StringBuffer buffer = new StringBuffer(400);

        buffer.append("M");
        buffer.append((int)getX()).append(",").append((int)getY()).append(" ");

        pathData = buffer.toString();
    }

    public float getX() {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.moveTo;
    }
}
