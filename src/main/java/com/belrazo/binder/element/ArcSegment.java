/*
 * Holds one SVG elliptical-arc segment: its end point, two radii, a rotation and the large-arc and
 * sweep flags. All of these are fixed at construction except the end point, which setX and setY
 * can change.
 */
package com.belrazo.binder.element;

import java.io.Serializable;

public class ArcSegment implements PathSegment, Serializable {
    /**
     * Only the initializer ever sets this field, so getText always returns null and
     * SvgPath.toPathData formats the arc from its coordinates instead.
     */
    private String text = null;
    private float x;
    private float y;
    private float radiusX;
    private float radiusY;
    private float rotation;
    private boolean largeArc;
    private boolean sweep;

    public ArcSegment(float x, float y, float radiusX, float radiusY,
                      float rotation, boolean largeArc, boolean sweep) {
        this.x = x;
        this.y = y;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.rotation = rotation;
        this.largeArc = largeArc;
        this.sweep = sweep;
    }

    @Override
    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    /**
     * SvgPath.translate and onEvent move the end point through these setters, while the radii keep
     * the values given at construction.
     */
    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isLargeArc() {
        return largeArc;
    }

    public boolean isSweep() {
        return sweep;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.arcTo;
    }

}
