package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.element.SvgElement;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of the drawing tools and of the editors of existing page elements. A new annotation is
 * drawn from touches; one made from an element (onElementChanged) is moved and resized through
 * its handles: the first touch picks a handle (hitTestHandle), later touches drag it (moveHandle).
 */
public abstract class Annotation {

    public enum TouchPhase {
        TouchNonePhase, TouchWaitingPhase
    }

    public enum TouchHandle {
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

    /**
     * The view an annotation draws in: it repaints on changes and finds the elements under a
     * point.
     */
    public interface AnnotationView {
        void onEvent(Annotation annotation, RectF bounds, boolean dirty);

        void onSelectionChanged(Annotation selection, Boolean selected);

        ArrayList<SvgElement> findElementsAt(Point point);

        ArrayList<SvgElement> findElementsIn(RectF bounds);
    }

    /**
     * A view an annotation can be drawn into: drawing makes it the annotation's view.
     */
    public interface DrawCallback extends AnnotationView {
    }

    public interface HostView extends DrawCallback {
    }

    /** Half the side of a handle square, in page units. */
    protected static final float HANDLE_SIZE = 45f;

    public SvgElement element;
    public AnnotationView view;
    protected AnnotationView listener;
    public TouchPhase touchPhase = TouchPhase.TouchNonePhase;
    public boolean dirty = false;
    public boolean selected = false;
    /** Draw state shared by a group with its children. */
    public int renderKey = 0;
    protected Annotation parent;
    /** The page element a new annotation became, once the SDK has added it. */
    private ElementInfo elementInfo;
    private SvgElement originalElement;
    private String elementName;
    private BinderTypes.PageElementType elementType;

    protected Path path;
    protected Path shapePath;
    protected Paint.Join strokeJoin = Paint.Join.ROUND;
    protected Paint.Cap strokeCap = Paint.Cap.ROUND;

    private Integer stroke = Color.BLACK;
    /** The colour a text fills and an arrow draws with; none set, the stroke's. */
    private Integer color = null;
    private Integer fill = null;
    private int opacity = 255;
    private float strokeWidth = 2f;
    private float size = 13f;
    private float scale = 1f;

    private TouchHandle activeHandle = TouchHandle.TouchNoneEffectHandle;
    private PointF lastTouch;
    protected final ArrayList<SvgElement> erasedElements = new ArrayList<SvgElement>();

    public ToolType getType() {
        return ToolType.None;
    }

    /**
     * Draws the element this annotation edits, and its handles while it is selected.
     */
    public void draw(Canvas canvas) {
        if (element != null) {
            boolean hidden = element.hidden;
            element.hidden = false;
            element.draw(canvas);
            element.hidden = hidden;
        }
        if (getTouchPhase() != TouchPhase.TouchNonePhase) {
            drawHandles(canvas);
        }
    }

    /**
     * Shows this annotation in a view: the view becomes its host and repaints its bounds.
     */
    public void draw(DrawCallback host) {
        if (host != null) {
            setView(host);
            // a copy: the view maps the rect it is given to the screen in place
            host.onEvent(this, new RectF(getBounds()), true);
        }
    }

    /**
     * An active annotation draws the elements it edits itself, so the page layer skips them.
     */
    public void setActive(boolean active) {
        for (SvgElement e : getPaths()) {
            e.setActive(active);
        }
    }

    public void setVisible(boolean visible) {
        for (SvgElement e : getPaths()) {
            e.setHidden(!visible);
        }
    }

    /**
     * Takes the fill colour from the tool settings; the shapes then apply their own keys.
     */
    public void restoreProperties(Hashtable<String, Object> props) {
        Object fillColor = props.get("kBinderAnnotDrawFillColorKey");
        if (fillColor != null) {
            setFill((Integer) fillColor);
        }
    }

    /**
     * Takes the element to edit, and its stroke and fill when it has them.
     */
    public void onElementChanged(SvgElement element) {
        this.element = element;
        try {
            originalElement = element != null ? (SvgElement) element.clone() : null;
        } catch (CloneNotSupportedException e) {
            originalElement = null;
        }
        if (element != null) {
            if (element.getStyle() != null) {
                Integer s = element.getStroke();
                if (s != null) {
                    stroke = s;
                }
                Integer f = element.getFill();
                if (f != null) {
                    fill = f;
                }
            }
            strokeWidth = element.getStrokeWidth();
            if (element.getOpacity() != null) {
                opacity = element.getOpacity();
            }
        }
        applyPath(element);
    }

    public void applyPath(SvgElement element) {
        if (element != null) {
            if (element.getPath() == null) {
                element.buildPath();
            }
            path = element.getPath();
        }
    }

    public RectF getBounds() {
        RectF r = new RectF();
        if (element != null) {
            r.set(element.computeBounds());
        } else if (path != null) {
            path.computeBounds(r, true);
        }
        return r;
    }

    public RectF getBoundingBox() {
        return getBounds();
    }

    public RectF getDirtyRect() {
        return getBounds();
    }

    public PointF getCenter() {
        RectF r = getBounds();
        return new PointF(r.centerX(), r.centerY());
    }

    public String toSvg() {
        return element != null ? element.toSvg() : null;
    }

    /**
     * The SVG of the element that this annotation adds to the page.
     */
    public String toSvgElement() {
        return toSvg();
    }

    public String getSvgStyle() {
        return "";
    }

    public void updatePath() {
        applyPath(element);
    }

    public boolean hasContent() {
        return element != null;
    }

    public boolean hasText() {
        return false;
    }

    public boolean isComplete() {
        return hasContent();
    }

    public boolean isGroup() {
        return false;
    }

    public boolean isTextBox() {
        return false;
    }

    public boolean isResizable() {
        return false;
    }

    /**
     * True when the annotation brings its own handles (a resizable one does); otherwise an edit wraps
     * it in a group.
     */
    public boolean hasOwnHandles() {
        return isResizable();
    }

    public boolean isScalable() {
        return false;
    }

    public boolean isRotatable() {
        return false;
    }

    /**
     * True when this annotation only stands for existing elements and is moved through them.
     */
    public boolean isElementOnly() {
        return element != null;
    }

    public boolean collectFiles(ArrayList<String> imagePaths, ArrayList<String> audioPaths) {
        return false;
    }

    public ArrayList<AnnotationMenu.MenuItem2> getMenuItems() {
        ArrayList<AnnotationMenu.MenuItem2> items = new ArrayList<AnnotationMenu.MenuItem2>();
        if (hasContent()) {
            items.add(AnnotationMenu.MenuItem2.MenuItemDone);
            items.add(AnnotationMenu.MenuItem2.MenuItemDelete);
        }
        return items;
    }

    /**
     * The element as this annotation took it (onElementChanged), before its edits: what tells an edit, and what its
     * Undo puts back.
     */
    public SvgElement getOriginalElement() {
        return originalElement;
    }

    /**
     * The elements this annotation stands for.
     */
    public ArrayList<SvgElement> getPaths() {
        ArrayList<SvgElement> paths = new ArrayList<SvgElement>();
        if (element != null) {
            paths.add(element);
        }
        return paths;
    }

    public ArrayList<SvgElement> getErasedElements() {
        return erasedElements;
    }

    /**
     * The type of the page element; a type set for a new annotation counts until the element has
     * its own.
     */
    public BinderTypes.PageElementType getPageElementType() {
        ElementInfo info = getPageElement();
        BinderTypes.PageElementType type = info != null ? info.getElementType()
                : BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;
        if (type == BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED && elementType != null) {
            type = elementType;
        }
        return type;
    }

    public void setElementType(BinderTypes.PageElementType elementType) {
        this.elementType = elementType;
    }

    public void setParent(Annotation parent) {
        this.parent = parent;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public ElementInfo getPageElement() {
        return element != null && element.getAnnotation() != null ? element.getAnnotation() : elementInfo;
    }

    public ElementInfo getElementInfo() {
        return elementInfo;
    }

    public void setElementInfo(ElementInfo elementInfo) {
        this.elementInfo = elementInfo;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    /**
     * The view this annotation draws in, which also gets its change events.
     */
    public void setView(AnnotationView view) {
        this.view = view;
        this.listener = view;
    }

    public boolean addChild(Annotation child) {
        return false;
    }

    public void getPoints(ArrayList<PointF> points) {
        if (points == null) {
            return;
        }
        points.clear();
        RectF r = getBounds();
        points.add(new PointF(r.left, r.top));
        points.add(new PointF(r.right, r.bottom));
    }

    public void release() {
        // no longer current: its elements, which it drew itself, are drawn by the page layer again
        setActive(false);
        listener = null;
        view = null;
        activeHandle = TouchHandle.TouchNoneEffectHandle;
        lastTouch = null;
    }

    public void reset() {
        release();
        touchPhase = TouchPhase.TouchNonePhase;
    }

    public void tick() {
    }

    /**
     * The view that accepted the touch also gets the change events.
     */
    public void attachView(View v) {
        if (v instanceof AnnotationView) {
            listener = (AnnotationView) v;
        }
    }

    public AnnotationView getListener() {
        return listener;
    }

    public TouchPhase getTouchPhase() {
        return touchPhase;
    }

    public void setTouchPhase(TouchPhase phase) {
        touchPhase = phase;
        if (phase == TouchPhase.TouchNonePhase) {
            activeHandle = TouchHandle.TouchNoneEffectHandle;
            lastTouch = null;
        }
    }

    /**
     * Starts editing on the first touch of a selected annotation: nothing else to do here, the
     * handle is picked by hitTest.
     */
    public boolean onTouch(PointF point, long timestamp, View view, boolean isEnd) {
        return getTouchPhase() != TouchPhase.TouchNonePhase;
    }

    /**
     * First touch: picks the handle under the point; a point off every allowed handle gives
     * TouchNonePhase. Later touches drag that handle by the distance moved. The end of a touch
     * lets the handle go.
     */
    public TouchPhase hitTest(PointF point, boolean isEnd) {
        if (point == null) {
            return TouchPhase.TouchNonePhase;
        }
        if (activeHandle == TouchHandle.TouchNoneEffectHandle || lastTouch == null) {
            TouchHandle handle = hitTestHandle(point);
            if (handle == TouchHandle.TouchNoneEffectHandle || !isHandleAllowed(handle)) {
                activeHandle = TouchHandle.TouchNoneEffectHandle;
                return TouchPhase.TouchNonePhase;
            }
            activeHandle = handle;
            lastTouch = new PointF(point.x, point.y);
        } else {
            float dx = point.x - lastTouch.x;
            float dy = point.y - lastTouch.y;
            moveHandle(getBounds(), dx, dy, activeHandle);
            lastTouch = new PointF(point.x, point.y);
            dirty = true;
        }
        if (isEnd) {
            activeHandle = TouchHandle.TouchNoneEffectHandle;
            lastTouch = null;
        }
        return TouchPhase.TouchWaitingPhase;
    }

    /**
     * The handle under the point: the corner and side squares of the bounds, or the inside.
     */
    public TouchHandle hitTestHandle(PointF pt) {
        RectF r = getBounds();
        RectF outer = new RectF(r);
        outer.inset(-HANDLE_SIZE, -HANDLE_SIZE);
        if (!outer.contains(pt.x, pt.y)) {
            return TouchHandle.TouchNoneEffectHandle;
        }
        float[] xs = {r.left, r.centerX(), r.right};
        float[] ys = {r.top, r.centerY(), r.bottom};
        TouchHandle[][] handles = {
                {TouchHandle.TouchUpperLeftHandle, TouchHandle.TouchUpperMiddleHandle, TouchHandle.TouchUpperRightHandle},
                {TouchHandle.TouchMiddleLeftHandle, null, TouchHandle.TouchMiddleRightHandle},
                {TouchHandle.TouchLowerLeftHandle, TouchHandle.TouchLowerMiddleHandle, TouchHandle.TouchLowerRightHandle}};
        if (isResizable()) {
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    if (handles[row][col] != null && Math.abs(pt.x - xs[col]) <= HANDLE_SIZE
                            && Math.abs(pt.y - ys[row]) <= HANDLE_SIZE) {
                        return handles[row][col];
                    }
                }
            }
        }
        return r.contains(pt.x, pt.y) ? TouchHandle.TouchInsideHandle : TouchHandle.TouchNoneEffectHandle;
    }

    public boolean isHandleAllowed(TouchHandle handle) {
        return handle == TouchHandle.TouchInsideHandle;
    }

    /**
     * Moves the whole annotation for the inside handle; resizing is left to the shapes.
     */
    public void moveHandle(RectF bounds, float dx, float dy, TouchHandle handle) {
        if (handle == TouchHandle.TouchInsideHandle) {
            for (SvgElement e : getPaths()) {
                e.translate(dx, dy);
            }
        }
    }

    /**
     * Outlines the bounds and draws the handle squares the annotation allows.
     */
    protected void drawHandles(Canvas canvas) {
        RectF r = getBounds();
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(1);
        frame.setColor(Color.BLUE);
        canvas.drawRect(r, frame);
        if (isResizable()) {
            Paint knob = new Paint(Paint.ANTI_ALIAS_FLAG);
            knob.setStyle(Paint.Style.FILL);
            knob.setColor(Color.BLUE);
            float[] xs = {r.left, r.centerX(), r.right};
            float[] ys = {r.top, r.centerY(), r.bottom};
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 3; col++) {
                    if (row != 1 || col != 1) {
                        canvas.drawCircle(xs[col], ys[row], 8, knob);
                    }
                }
            }
        }
    }

    protected Paint createStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(stroke != null ? stroke : Color.BLACK);
        paint.setAlpha(opacity);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(strokeJoin);
        paint.setStrokeCap(strokeCap);
        return paint;
    }

    /**
     * A fill paint only for annotations given a fill colour.
     */
    protected Paint createFillPaint() {
        if (fill == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fill);
        paint.setAlpha(opacity);
        return paint;
    }

    /**
     * How far the drawn stroke reaches past its points.
     */
    protected float getBlur() {
        return strokeWidth;
    }

    public Integer getStroke() {
        return stroke;
    }

    public void setStroke(Integer color) {
        this.stroke = color;
        if (element != null) {
            element.setStroke(color);
        }
    }

    public Integer getFill() {
        return fill;
    }

    public void setFill(Integer color) {
        this.fill = color;
    }

    public Integer getColor() {
        return color != null ? color : stroke;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        if (element != null) {
            element.setStrokeWidth(width);
        }
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
