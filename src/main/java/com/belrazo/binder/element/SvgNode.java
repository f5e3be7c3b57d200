package com.belrazo.binder.element;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.board.ElementInfo;

import java.util.ArrayList;

/**
 * Base for board nodes. Rotation, annotation and source collection stay off unless a subclass
 * overrides these false defaults.
 */
abstract public class SvgNode implements Cloneable
{
    public boolean locked = false;
    public int tag = 0;
    public boolean selected = false;
    public boolean dirty = false;
    public boolean highlighted = false;
    /**
     * Starts as null, not kUndoTypeNone.
     */
    private UndoType undoType;
    public int zOrder = 0;
    
    public ElementInfo annotation = null;
    public boolean enabled = false;
    private boolean active = false;
    /** Records made together share a group id, so one undo takes them back together. */
    public int groupId = 0;
    /** Set on a node the eraser removed from the page; undo creates its element again. */
    public boolean erased = false;
    /** Counts the draws of an element being edited, to animate its dashed outline. */
    public int dashPhase = 0;
    /** Edit flags of a selected element, cleared once its change is sent. */
    public boolean addDirty = false;
    public boolean modified = false;
    /** Set when the files an element links were replaced, so an update uploads them again. */
    public boolean filesChanged = false;

    public enum UndoType
    {
        kUndoTypeNone, kUndoTypeAdded, kUndoTypeRemoved, kUndoTypeUpdate
    }

    public enum  NodeEventType
    {
        TouchNoneEffectHandle,
        TouchUpperLeftHandle,
        TouchUpperMiddleHandle,
        TouchUpperRightHandle,
        TouchMiddleLeftHandle,
        TouchMiddleRightHandle,
        TouchLowerLeftHandle,
        TouchLowerMiddleHandle,
        TouchLowerRightHandle,
        TouchInsideHandle,
        TouchCloseHandle,
        TouchPointAdjustHandle
    }

    public void copyFrom(SvgNode other)
    {
        // The enabled flag is not copied. The annotation is shared by reference.
        locked = other.locked;
        tag = other.tag;
        selected = other.selected;
        dirty = other.dirty;
        highlighted = other.highlighted;
        undoType = other.undoType;
        annotation = other.annotation;
        zOrder = other.zOrder;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean isSelected)
    {
        selected = isSelected;
    }

    public abstract RectF getBounds();

    public boolean isLocked()
    {
        return locked;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean supportsRotation()
    {
        return false;
    }

    public boolean supportsAnnotation()
    {
        return false;
    }

    public boolean collectSources(ArrayList<String> srcs, ArrayList<String> hrefs)
    {
        return false;
    }

    /**
     * True when the node links image or audio files.
     */
    public boolean hasFiles()
    {
        return collectSources(new ArrayList<String>(), new ArrayList<String>());
    }

    public boolean canDownload(String hrefUrl)
    {
        return false;
    }

    public boolean resolveLocalPath(ElementInfo info)
    {
        return false;
    }

    /**
     * Hit testing uses the rectangular bounds only; a null point never hits. getBounds must not
     * return null.
     */
    public boolean containsPoint(PointF location)
    {
        if (location == null)
            return false;

        RectF bounds = getBounds();
        return bounds.contains(location.x, location.y);
    }

    public UndoType getUndoType()
    {
        return undoType;
    }

    public void setUndoType(UndoType undoType)
    {
        this.undoType = undoType;
    }

    public void attachAnnotation(ElementInfo info)
    {
        annotation = info;
        // The annotation is stored even when unsupported. Local paths are resolved only for nodes
        // that support annotations.
        if (info != null && this.supportsAnnotation())
        {
            resolveLocalPath(info);
        }
    }

    public ElementInfo getAnnotation()
    {
        return annotation;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the annotation and other object references are shared with the clone.
        return super.clone();
    }

    abstract public String toSvg();
}
