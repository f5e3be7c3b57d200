/*
 * Container that draws, measures and serialises its children under one rotation and uniform scale
 * about the center of their combined bounds. computeChildBounds unions the children's boxes and
 * supplies that center to applyTransform, computeBounds and toSvg. computeBounds and toSvg both
 * overwrite pivot with that center as a side effect. translate and draw recurse into the children.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SvgGroup extends SvgElement {

    private int rotation = 0;
    private PointF pivot = new PointF();
    private float scale = 1;

    private View view = null;

    public void copyFrom(SvgElement e1) {
        // Anything that is not an SvgGroup is ignored and leaves this group unchanged. pivot is
        // shared by reference, and computeBounds writes into it in place.
        if (e1 != null && e1 instanceof SvgGroup) {
            SvgGroup group = (SvgGroup) e1;
            super.copyFrom(group);
            this.rotation = group.rotation;
            this.pivot = group.pivot;
            this.scale = group.scale;
            this.view = group.view;
        }
    }

    public SvgElement.ElementType getType() {
        return SvgElement.ElementType.svgGroup;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return this.rotation;
    }

    public void setPivot(PointF pivot) {
        this.pivot = pivot;
    }

    public PointF getPivot() {
        return this.pivot;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }

    public RectF computeChildBounds() {
        RectF childBounds = new RectF();
        // getChildren must be non-null here. union ignores empty child boxes, and the first
        // non-empty box replaces the initial empty rect; a child whose computeBounds throws is
        // skipped.
        for (SvgElement element : this.getChildren()) {
            try {
                childBounds.union(element.computeBounds());
            } catch (Exception e) {

            }

        }
        return childBounds;
    }

    public void translate(float xd, float yd) {
        // A fresh PointF is assigned instead of mutating the old one. Children move themselves,
        // and a child that inherits the empty base translate does not move.
        this.pivot = new PointF(this.pivot.x + xd, this.pivot.y + yd);
        for (SvgElement child : this.getChildren()) {
            child.translate(xd, yd);
        }
    }

    private void applyTransform(Canvas canvas) {
        Matrix matrix = new Matrix();

        RectF bounds = this.computeChildBounds();

        PointF point = new PointF(bounds.centerX(), bounds.centerY());

        // Scales and rotates about the children's center: a point is shifted so the center is at
        // the origin, rotated, scaled and shifted back. With center (100,50), scale 2 and no
        // rotation, (110,50) ends at (120,50).
        canvas.translate(point.x, point.y);
        canvas.scale(this.scale, this.scale);
        canvas.rotate(this.rotation);
        canvas.translate(-point.x, -point.y);

    }

    public RectF getBounds() {
        // Computed fresh on each call, not taken from the cached bounds that setPath maintains.
        return this.computeBounds();
    }

    public boolean hasSourceHrefs() {
        ArrayList<String> hrefs = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        this.collectSources(hrefs, paths);
        // Only hrefs from children that also reported paths reach this list, so a child with hrefs
        // but no paths does not count.
        if (hrefs.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * A child's hrefs are kept only if that child reported paths. The result also counts
     * paths already in the passed list.
     */
    public boolean collectSources(ArrayList<String> hrefs, ArrayList<String> paths) {

        if (hrefs == null || paths == null)
            return false;

        ArrayList<SvgElement> children = this.getChildren();
        if (children == null || children.size() == 0) {
            return false;
        }

        for (SvgElement child : this.getChildren()) {

            ArrayList<String> childHrefs = new ArrayList<String>();
            ArrayList<String> childPaths = new ArrayList<String>();
            child.collectSources(childHrefs, childPaths);

            if (childPaths.size() > 0) {
                hrefs.addAll(childHrefs);
                paths.addAll(childPaths);
            }
        }
        if (paths.size() > 0) {
            return true;
        }
        return false;
    }


    public String attributeString() {

        String attrString = "";

        if (attributes == null || attributes.size() == 0)
            return attrString;

        // Removes transform from the stored map itself, because toSvg writes its own transform.
        // The removal persists and affects any element sharing this map.
        attributes.remove("transform");
        if (attributes.size() == 0)
            return attrString;

        Boolean first = true;

        StringBuffer attrBuffer = new StringBuffer();
        Set<Map.Entry<String, String>> entrySet = attributes.entrySet();
        for (Map.Entry<String, String> aMap : entrySet) {
            Object oKey = aMap.getKey();
            String oValue = aMap.getValue();
            if (first) {
                // Example: a map holding fill=red and class=a yields ' fill="red" class="a" ', in
                // the map's own entry order.
                attrBuffer.append(String.format(" %s=\"%s\" ", oKey, oValue));
                first = false;
            } else {
                attrBuffer.append(String.format("%s=\"%s\" ", oKey, oValue));
            }

        }
        attrString = attrBuffer.toString();
        return attrString;
    }

    public String toSvg() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("<g ");

        String attrString = this.attributeString();
        if (attrString.length() > 0) {
            buffer.append(attrString);
        }

        RectF bounds = this.computeChildBounds();
        // The pivot is recomputed from the current children before serialising, overwriting any
        // value set earlier.
        this.setPivot(new PointF(bounds.centerX(), bounds.centerY()));

        // SVG applies this list right to left. scale(s) followed by a translate of pivot*(1-s)
        // scales about the pivot: with pivot (100,50) and s=2, (110,50) goes to (220,100) and then
        // (120,50), matching applyTransform. The rotation about the pivot commutes with the
        // uniform scale.
        buffer.append(String.format(Locale.US, " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"",
                this.getRotation(), this.getPivot().x, this.getPivot().y, this.getPivot().x * (1.0 - this.getScale()), this.getPivot().y * (1.0 - this.getScale()),
                this.getScale()));

        if (this.getId() != null && this.getId().length() > 0) {
            buffer.append(" id=\"");
            buffer.append(this.getId());
            buffer.append("\" ");
        }

        buffer.append(">");
        if (this.getChildren() != null && this.getChildren().size() > 0) {
            for (SvgElement child : this.getChildren()) {
                String content = child.toSvg();
                if (content != null && content.length() != 0) {
                    buffer.append(content);
                }
            }
        }

        buffer.append(" </g>");
        return buffer.toString();

    }

    public void draw(Canvas canvas) {

        if (!isRenderable()) {
            return;
        }
        // save and restore keep the group transform from leaking into later drawing.
        canvas.save();
        this.applyTransform(canvas);
        boolean wasActive;
        for (SvgElement element : this.getChildren()) {

            wasActive = element.isActive();
            // Clearing active lets the child pass isRenderable, and the previous flag is restored
            // right after drawing.
            element.setActive(false);
            element.draw(canvas);
            element.setActive(wasActive);
        }

        canvas.restore();
    }

    public Boolean containsAudio() {
        for (SvgElement child : this.getChildren()) {
            if (child instanceof AudioElement) {
                return true;
            }
        }
        return false;
    }

    public RectF computeBounds() {
        RectF childBounds = this.computeChildBounds();
        RectF mappedBounds = new RectF();

        Matrix matrix = new Matrix();

        // Only the mapped width and height are kept: rotation gives the axis-aligned size, scale
        // multiplies it, and the box is then re-centred on the pivot. Example: children at
        // (0,0,100,50) rotated 90 give a 50 by 100 box, returned as (25,-25,75,75).
        matrix.postRotate(this.rotation);
        // Side effect: every bounds query overwrites pivot with the children's center.
        this.pivot.x = childBounds.centerX();
        this.pivot.y = childBounds.centerY();

        matrix.postTranslate(this.pivot.x, this.pivot.y);
        matrix.postScale(this.scale, this.scale);

        matrix.mapRect(mappedBounds, childBounds);

        float width = mappedBounds.width();
        float height = mappedBounds.height();

        mappedBounds = new RectF(this.pivot.x - width / 2, this.pivot.y - height / 2, this.pivot.x + width / 2, this.pivot.y + height / 2);
        return mappedBounds;
    }

}
