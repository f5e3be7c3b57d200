/*
 * Combines child annotations into one annotation that can be moved as a whole. Drawing paints each
 * child, then either the selection handles or a dashed blue outline around the group's bounds;
 * color and scale are pushed down to every direct child. With children, the bounds are the union
 * of their bounds grown by 45 on each side; without children they fall back to the rectangle
 * between startPoint and endPoint. addChild adds an annotation unless its element is already
 * present, detaches its listener, and posts a GroupUpdateTask that later calls updateChildPhases.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import com.belrazo.binder.annotation.AnnotationMenu.MenuItem2;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.TextAreaElement;

import java.util.ArrayList;

public class GroupShape extends Annotation {

    /**
     * Direct children in insertion order; null until addChild first creates the list, so every
     * loop checks for null.
     */
    ArrayList<Annotation> children;
    /**
     * The first touch sets startPoint and later touches overwrite endPoint; addChild seeds both
     * from the new child's bounds when either is missing.
     */
    PointF startPoint = null;
    PointF endPoint = null;

    @Override
    public ToolType getType() {
        return ToolType.GroupType;
    }

    @Override
    public void draw(Canvas canvas) {
        // Each child is drawn between save and restore, so transforms or clips it leaves on the
        // canvas do not reach the next child or the group outline.
        if (children != null) {
            for (Annotation child : children) {
                canvas.save();
                child.draw(canvas);
                canvas.restore();
            }
        }
        canvas.save();
        // Handles replace the outline while the group is being touched; the dashed blue box
        // appears only in the none phase.
        if (getTouchPhase() != TouchPhase.TouchNonePhase) {
            drawHandles(canvas);
        } else {
            RectF frame = getBounds();
            Path p = new Path();
            p.addRect(frame, Path.Direction.CCW);
            DashPathEffect pe = new DashPathEffect(new float[]{4, 8, 4}, 1);

            Paint paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
            paint.setPathEffect(pe);
            canvas.drawPath(p, paint);
        }
        canvas.restore();
    }

    @Override
    public void setColor(Integer color) {
        // One color serves as both fill and stroke, for the group and for each direct child.
        super.setFill(color);
        super.setStroke(color);
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Annotation child = children.get(i);
                child.setFill(color);
                child.setStroke(color);
            }
        }
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Annotation child = children.get(i);
                child.setScale(scale);
            }
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean hasContent() {
        // True only when at least one direct child has an element.
        ArrayList<SvgElement> paths = getPaths();
        return (paths != null && paths.size() > 0);
    }

    @Override
    public ArrayList<SvgElement> getPaths() {
        // Gathers each direct child's element without descending further; children without one are
        // skipped, and a group without children yields an empty list.
        ArrayList<SvgElement> paths = new ArrayList<SvgElement>();
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Annotation child = children.get(i);
                if (child.element != null) {
                    paths.add(child.element);
                }
            }
        }

        return paths;
    }

    public boolean hasTextAreaChild() {
        boolean hasTextAreaChild = false;
        if (children != null && children.size() > 0) {
            for (int i = 0; i < children.size(); i++) {
                Annotation child = children.get(i);
                // Only a TextAreaElement child sets this; the loop stops at the first match.
                if (child.element != null && child.element instanceof TextAreaElement) {
                    hasTextAreaChild = true;
                    break;
                }
            }
        }

        return hasTextAreaChild;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

    @Override
    public boolean onTouch(PointF location, long timestamp, View sender, boolean hit) {
        // selected mirrors the hit flag; the first touch sets startPoint and each later one
        // replaces endPoint.
        this.selected = hit;
        if (startPoint == null) {
            startPoint = new PointF(location.x, location.y);
        } else {
            endPoint = new PointF(location.x, location.y);
        }
        TouchPhase changedPhase = TouchPhase.TouchNonePhase;
        this.getBounds().inset(-45, -45);
        // When hitTest reports a phase and hit is set, the group enters the waiting phase. The
        // listener hears true in both branches, and on a hit that hitTest does not match it first
        // hears false. The method always returns true.
        changedPhase = this.hitTest(location, hit);
        if (changedPhase != TouchPhase.TouchNonePhase) {
            if (hit)
                this.touchPhase = TouchPhase.TouchWaitingPhase;

            if (this.listener != null)
                this.listener.onEvent(this, getBounds(), true);
        } else {
            if (hit && this.listener != null) {
                listener.onEvent(this, getBounds(), false);
            }


            if (this.listener != null)
                this.listener.onEvent(this, getBounds(), true);
        }

        return true;
    }

    @Override
    public boolean isHandleAllowed(TouchHandle handle) {

        // Only the inside handle is allowed, and only once there is at least one child; resize and
        // point handles are refused.
        boolean allowed = ((children != null && children.size() >= 1));
        if (!allowed) {
            return allowed;
        }

        if (handle != TouchHandle.TouchInsideHandle) {
            allowed = false;
        }

        return allowed;
    }

    @Override
    public void moveHandle(RectF refBound, float dx, float dy, TouchHandle touchHandle) {
        // Element-only children are moved by translating their SVG elements directly, and other
        // children receive the same moveHandle call, so dx=5, dy=-3 shifts every child 5 right and
        // 3 up.
        if ((children != null && children.size() >= 1) && touchHandle == TouchHandle.TouchInsideHandle) {

            for (Annotation child : children) {
                if (child.isElementOnly()) {
                    ArrayList<SvgElement> svgElements = child.getPaths();
                    if (svgElements.size() > 0) {
                        for (SvgElement svgElement : svgElements) {
                            svgElement.translate(dx, dy);
                        }
                    }
                } else {
                    child.moveHandle(refBound, dx, dy, touchHandle);
                }


            }

        }
    }

    @Override
    public boolean addChild(Annotation ann) {
        boolean succeeded = false;
        RectF rect = ann.getBounds();
        // A child at (10,20,110,220) added while a corner is missing gives startPoint (10,20) and
        // endPoint (110,220).
        if (startPoint == null || endPoint == null) {
            startPoint = new PointF(rect.left, rect.top);
            endPoint = new PointF(rect.right, rect.bottom);
        }
        RectF frame = new RectF(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
        RectF bounds = new RectF();

        if (children == null) {
            children = new ArrayList<Annotation>();
        }

        boolean hasElement = false;
        // Duplicates are found by element identity; a child whose element is null never matches.
        // On a duplicate nothing changes and false is returned.
        for (int i = 0; i < children.size(); i++) {
            Annotation child = children.get(i);
            if (child.element != null && child.element == ann.element) {
                hasElement = true;
                break;
            }
        }
        if (!hasElement) {
            // The child's phase is reset and its listener cleared so events go through the group;
            // LineShape.isHandleAllowed changes its allowed handles when the listener is null.
            ann.setTouchPhase(TouchPhase.TouchNonePhase);
            ann.listener = null;
            if (!frame.isEmpty()) {
                bounds.union(ann.getBounds());
            } else {
                bounds = new RectF(ann.getBounds());
            }
            children.add(ann);
            this.dirty = true;
            setTouchPhase(TouchPhase.TouchWaitingPhase);

            if (!frame.contains(bounds)) {
            }

            // new Handler() binds to the calling thread's Looper, so addChild must run on a thread
            // that has one; the render key is copied only when the posted task runs, after
            // addChild returns.
            new Handler().post(new GroupUpdateTask(this));
            succeeded = true;
        }

        return succeeded;
    }

    @Override
    public RectF getBounds() {
        // A new rectangle is built on each call. Without children it is the normalized rectangle
        // between the two points; a missing endPoint is set to startPoint, giving zero size, and
        // with no startPoint the rectangle is empty.
        RectF rect = null;
        if (startPoint == null) {
            rect = new RectF();
        } else {
            if (endPoint == null) {
                endPoint = new PointF(startPoint.x, startPoint.y);
            }
            rect = new RectF(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                    Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y));
        }
        // With children the points are ignored: the union starts empty, RectF.union skips empty
        // child bounds, and the result grows by 45. Children at (0,0,100,50) and (200,100,300,150)
        // give (-45,-45,345,195).
        if (children != null && children.size() >= 1) {
            rect = new RectF();
            for (int i = 0; i < children.size(); i++) {
                Annotation c = children.get(i);
                RectF r = c.getBounds();
                if (rect == null) {
                    rect = r;
                } else {
                    rect.union(r);
                }
            }
            if (rect != null) rect.inset(-45, -45);
        }
        return rect;
    }

    public ArrayList<Annotation> getChildren() {
        // Returns the live list, not a copy; it is null before the first addChild.
        return children;
    }

    // Copies this group's render key to every child
    final void updateChildPhases() {
        // Only direct children change; GroupUpdateTask runs this after addChild has posted it.
        if (children != null && children.size() > 0) {
            for (Annotation child : children) {
                if (child.renderKey != this.renderKey)
                    child.renderKey = this.renderKey;
            }
        }
    }

    @Override
    public ArrayList<MenuItem2> getMenuItems() {
        // Done and Delete appear when children is null or non-empty; an allocated but empty list
        // gives no items.
        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
        if (children == null || children.size() > 0) {
            menuItems.add(MenuItem2.MenuItemDone);
            menuItems.add(MenuItem2.MenuItemDelete);
        }
        return menuItems;
    }

}
