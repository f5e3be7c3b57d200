/*
 * Stores the end point of a straight line segment and turns it into an L command string on
 * request.
 */
package com.belrazo.binder.element;

import java.io.Serializable;

public class LineSegment implements com.belrazo.binder.element.PathSegment, Serializable {

    private float x;
    private float y;
    private String pathData = null;

    public LineSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String getText() {
        return pathData;
    }

    /**
     * Rebuilds the text as L, then x and y cast to int, then a space: (12.9, -3.7) gives "L12,-3
     * ". getText stays null until this runs, and the setters do not call it.
     */
    public void updatePathData() {
        StringBuffer buffer = new StringBuffer(400);

        buffer.append("L");
        buffer.append((int) getX()).append(",").append((int)getY()).append(" ");

        pathData = buffer.toString();
    }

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

    @Override
    public SegmentType getType() {
        return SegmentType.lineTo;
    }
}
