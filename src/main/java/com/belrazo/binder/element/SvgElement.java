/*
 * Base class for SVG elements drawn on an Android Canvas. It holds an id, a parsed inline style,
 * explicit fill and stroke overrides, stroke settings, a Path with cached bounds, and parent,
 * child and attribute links. Subclasses override buildPath, draw, translate and toSvg, and setPath
 * refreshes the cached bounds through computeBounds. Colors resolve from the explicit overrides
 * first and then from SvgStyle.getColor, and they feed the fill and stroke paint factories.
 * Attribute lookups climb to the parent only when a node has no style, and click handling matches
 * attribute values on the element and its direct children.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.board.ElementInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SvgElement extends SvgNode implements Serializable {
    private String elementId;
    private SvgStyle style;

    private RectF bounds;

    /**
     * Explicit colors set through setFill and setStroke. When non-null they win over the style's
     * fill and stroke properties; when null, getFill and getStroke re-parse the style on every
     * call.
     */
    private Integer fillColor;
    private Integer strokeColor;

    /**
     * Stroke width in canvas units. Whenever a stroke color resolves, computeBounds grows the box
     * by this full amount on every side.
     */
    private float strokeWidth = 2.0f;
    /**
     * Opacity on a 0 to 255 scale. Only createStrokePaint applies it, as the stroke paint's alpha.
     */
    private Integer opacity = 255;

    private Paint.Cap strokeCap = Paint.Cap.ROUND;
    protected Path path = null;
    public boolean hidden = false;

    /**
     * Raw attributes that handleClick and isInteractive scan for values ending in ".click"; null
     * means there are none.
     */
    protected Map<String, String> attributes = null;
    private SvgGroup parent = null;

    /**
     * Null until setChildren is called; visitChildren, isInteractive and handleClick treat null as
     * having no children.
     */
    private ArrayList<SvgElement> children = null;

    /**
     * Carries a tap through handleClick, which sets source to the element that was asked and
     * target to the element whose attribute matched.
     */
    public static class SvgEvent {

        public enum EventType {
            SVG_EVENT_TYPE_TAP
        }

        public EventType type;

        public PointF point;

        public String targetId;

        public SvgElement source;
        public SvgElement target;

        public View view;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Copies references rather than values, so style, bounds, path, children and attributes end up
     * shared with e1. Because setPath writes into bounds in place, a later setPath on either
     * element changes the bounds of both.
     */
    public void copyFrom(SvgElement e1) {
        super.copyFrom(e1);
        this.elementId = e1.elementId;
        this.style = e1.style;
        this.bounds = e1.bounds;
        this.opacity = e1.opacity;
        this.strokeCap = e1.strokeCap;
        this.strokeColor = e1.strokeColor;
        this.strokeWidth = e1.strokeWidth;
        this.fillColor = e1.fillColor;
        this.path = e1.path;
        this.hidden = e1.hidden;
        this.children = e1.children;
        this.attributes = e1.attributes;
    }

    public void setParent(SvgGroup g1) {
        this.parent = g1;
    }

    public SvgGroup getParent() {
        return this.parent;
    }

    /**
     * Falls back to the parent only when this node has no style at all. If it has
     * properties that lack the key, the result is false with no inheritance.
     */
    public boolean hasAttribute(String s1) {
        // A null or empty name ends the lookup at once, without consulting the parent.
        if (s1 == null || s1.length() == 0)
            return false;
        if (this.style == null) {
            return this.getParent() != null && this.getParent().hasAttribute(s1);
        } else if (this.style != null && this.style.getProperty(s1) != null) {
            return true;
        }
        return false;
    }

    /**
     * Same lookup rule as hasAttribute: the parent is consulted only when style is null.
     */
    public String getAttribute(String s1) {
        if (s1 == null || s1.length() == 0)
            return null;
        if (this.style == null) {
            // The recursion climbs until it reaches an ancestor that has a style, whose answer is
            // final even when it is null, or until it runs out of parents.
            return this.getParent() == null ? null : this.getParent().getAttribute(s1);
        } else if (this.style != null) {
            return this.style.getProperty(s1);
        }
        return null;
    }

    public void setChildren(ArrayList<SvgElement> list) {
        this.children = list;
    }

    public ArrayList<SvgElement> getChildren() {
        return this.children;
    }

    public void setAttributes(Map<String, String> map) {
        this.attributes = map;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public String getId() {
        return this.elementId;
    }

    public void setId(String id) {
        this.elementId = id;
    }

    public SvgStyle getStyle() {
        return this.style;
    }

    public Integer getFill() {
        if (fillColor != null)
            return fillColor;
        // Parsed on every call. A missing or unparseable fill yields null, which makes
        // createFillPaint return null so the fill is skipped.
        Integer color = this.style == null ? null : this.style.getColor("fill");
        return color;
    }

    public void setFill(Integer color) {
        this.fillColor = color;
    }

    public Integer getStroke() {
        if (this.strokeColor != null)
            return this.strokeColor;
        Integer color = this.style == null ? null : this.style.getColor("stroke");
        return color;
    }

    public void setStroke(Integer color) {
        this.strokeColor = color;
    }

    public Integer getOpacity() {
        return this.opacity;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public Paint.Cap getStrokeCap() {
        return (this.strokeCap);
    }

    public void setStrokeCap(Paint.Cap cap) {
        this.strokeCap = cap;
    }

    public void setStyleString(String styleString) {
        this.style = new SvgStyle(styleString);
    }

    public RectF getBounds() {
        // Returns a copy, so callers can change the rectangle without touching the cached bounds.
        RectF rect = new RectF(bounds);
        return rect;
    }

    public void setPath(Path path1) {
        // The path is stored before the bounds are computed, so computeBounds sees a non-null path
        // and does not call buildPath again. This lets buildPath implementations end by calling
        // setPath without looping.
        this.path = path1;
        if (path != null) {
            if (bounds == null) {
                bounds = new RectF();
            }
            bounds.set(this.computeBounds());
        } else {
            // Clearing keeps the same RectF object, so any element sharing it through copyFrom
            // also sees empty bounds.
            if (bounds != null)
                bounds.setEmpty();
        }
    }

    public Path getPath() {
        return this.path;
    }

    public SvgElement.ElementType getType() {
        return SvgElement.ElementType.svgPath;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String attributeString() {
        return "";
    }

    public String styleString() {
        return "";
    }

    public String toSvg() {
        return "";
    }

    public void visit(ElementInfo info) {
        super.attachAnnotation(info);
        if (children != null) {
            this.visitChildren(info);
        }
    }

    /**
     * Depth-first: each child gets attachAnnotation and then its own descendants, after visit has
     * handled this node first.
     */
    public boolean visitChildren(ElementInfo info) {
        boolean updated = false;
        if (children != null && children.size() > 0) {
            updated = false;
            for (SvgElement svgElement : children) {
                svgElement.attachAnnotation(info);
                // The recursive call comes before "||" so that short-circuiting never skips a
                // child's subtree once updated is true.
                updated = svgElement.visitChildren(info) || updated;
            }
        }
        return updated;
    }

    Paint createFillPaint() {
        Integer color = this.getFill();
        if (color != null) {

            // The fill paint keeps the alpha carried in the color itself; the opacity field is not
            // applied here.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            return paint;
        }
        return null;
    }

    Paint createStrokePaint() {
        Integer color = this.getStroke();

        if (color != null) {

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(strokeWidth);
            // setAlpha must follow setColor, because setColor replaces the alpha. The opacity
            // field therefore overrides the stroke color's own alpha.
            paint.setAlpha(opacity);
            paint.setStrokeCap(this.strokeCap);
            return paint;
        }
        return null;
    }

    public void refresh() {
        buildPath();
    }

    // Overridden by shapes that build their own path
    public void buildPath() {
    }

    public RectF computeBounds() {
        if (path == null) {
            // Geometry is built lazily. The base buildPath does nothing, so path can stay null and
            // leave an all-zero box that only the stroke inset expands.
            this.buildPath();
        }

        RectF rect = new RectF();
        if (path != null)
            path.computeBounds(rect, true);

        if (this.getStroke() != null) {
            // Each side grows by the full stroke width: a path box of (0,0,10,10) with width 2
            // becomes (-2,-2,12,12).
            rect.inset(-this.strokeWidth, -this.strokeWidth);
        }
        return rect;
    }

    public void translate(float xd, float yd) {
    }

    public void onEvent(RectF boundsRect1, float contentScale, float xp1, NodeEventType type) {

    }

    public boolean isRenderable() {
        // Active elements are skipped. SvgGroup.draw clears each child's active flag while drawing
        // it, so children still render.
        return !this.isActive() && !this.hidden;
    }

    public void draw(Canvas canvas) {
    }

    /**
     * True when this element or a direct child carries a click handler, an attribute whose value
     * ends in ".click", as handleClick looks for.
     */
    public boolean isInteractive() {
        if (hasClickHandler(attributes)) {
            return true;
        }
        if (children != null) {
            for (SvgElement child : children) {
                if (hasClickHandler(child.getAttributes())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean hasClickHandler(Map<String, String> map) {
        if (map != null) {
            for (String value : map.values()) {
                // Lower-casing makes the suffix test case-insensitive, which matches the
                // equalsIgnoreCase comparison in handleClick.
                if (value != null && value.toLowerCase().endsWith(".click")) {
                    return true;
                }
            }
        }
        return false;
    }

    void dispatchClick(String w, View view) {

    }

    /**
     * 
     * @param evt event info, must contain targetId
     * @return true if a click handler was found and invoked, false if no
     *         handler is registered
     */
    public boolean handleClick(SvgEvent evt) {

        if ((evt == null) || (evt.targetId == null)) {
            return false;
        }

        // source is set before any matching, so it is filled in even when the method returns
        // false.
        evt.source = this;
        // Example: targetId "btn" gives "btn.click", so an attribute onTap="BTN.Click" matches and
        // dispatchClick receives its key "onTap".
        String evtId = String.format("%s.click", evt.targetId);
        if (attributes != null && attributes.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = attributes.entrySet();
            String attrId = null;
            for (Map.Entry<String, String> entry : entrySet) {
                Object oKey = entry.getKey();
                String oValue = entry.getValue();
                // Each value is dereferenced here, so a null attribute value throws, unlike in
                // hasClickHandler, which skips nulls.
                if (oValue.equalsIgnoreCase(evtId)) {
                    attrId = (String) oKey;
                    break;
                }
            }

            if (attrId != null) {
                evt.target = this;
                this.dispatchClick(attrId, evt.view);
                return true;
            }
        }
        if (children == null) {
            return false;
        }
        // look for a handler among the direct children
        for (SvgElement element : children) {
            Map<String, String> childAttributes = element.getAttributes();
            if (childAttributes == null) {
                continue;
            }
            Set<Map.Entry<String, String>> entrySet = childAttributes.entrySet();
            String attrId = null;
            for (Map.Entry<String, String> entry : entrySet) {
                Object oKey = entry.getKey();
                String oValue = entry.getValue();
                if (oValue.equalsIgnoreCase(evtId)) {
                    attrId = (String) oKey;
                    break;
                }
            }
            if (attrId != null) {
                evt.target = element;
                element.dispatchClick(attrId, evt.view);
                return true;
            }

        }

        return false;
    }

    public enum ElementType {

        svgGroup, svgPath, svgRect, svgCircle, svgEllipse, svgLine, svgPolyline, svgPolygon, svgText, svgImage, svgAudio,
    }

    /**
     * Parsed inline style. Declarations split on ';', then on ':' or '=', and are kept only with
     * exactly two parts. Keys and values are trimmed: "fill:red; stroke: blue" stores the key
     * "stroke" with the value "blue".
     */
    public static class SvgStyle implements Serializable {

        HashMap<String, String> properties = new HashMap<String, String>();

        private SvgStyle(String styleString) {
            if (styleString == null) {

            } else {
                for (String declaration : styleString.split(";")) {

                    // Example: "fill=red" has one part when split on ':', so the '=' split stores
                    // fill as red. "a:b:c" has three parts on ':' and one on '=', so it is
                    // dropped.
                    String[] parts = declaration.split(":");
                    if (parts.length == 2)
                        properties.put(parts[0].trim(), parts[1].trim());
                    else {
                        parts = declaration.split("=");
                        if (parts.length == 2)
                            properties.put(parts[0].trim(), parts[1].trim());
                    }
                }
            }
        }

        public String getProperty(String key) {
            return properties.get(key);
        }

        public Integer getColor(String property) {

            String color = properties.get(property);
            if (color == null)
                return null;

            else if (color.startsWith("#")) {

                // Example: "#ff8000" parses to 0xFF8000, which toOpaque turns into 0xFFFF8000,
                // while "#7f00ff00" keeps its nonzero top byte as alpha. Hex values above 7FFFFFFF
                // overflow parseInt and return null.
                try {
                    return toOpaque(Integer.parseInt(color.substring(1), 16));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (color.startsWith("rgb(")) {
                int red, blue, green;
                // startsWith("rgb(") never matches "rgba(", so the two branches do not overlap.
                // Closing parentheses and whitespace are removed before splitting on commas.
                String colorsString = color.substring(4).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] colors = colorsString.split(",");
                    if (colors == null || colors.length != 3)
                        return null;
                    red = Integer.parseInt(colors[0], 10);
                    green = Integer.parseInt(colors[1], 10);
                    blue = Integer.parseInt(colors[2], 10);
                    // Components are not range-checked: rgb(200,100,50) gives 0xC86432, which is
                    // made opaque as 0xFFC86432.
                    return toOpaque(red << 16 | green << 8 | blue);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (color.startsWith("rgba(")) {
                int red, blue, green, alpha;
                String colorsString = color.substring(5).replace(")", "").replace(" ", "").replace("\t", "").replace("\n", "");
                try {
                    String[] colors = colorsString.split(",");
                    if (colors == null || colors.length != 4)
                        return null;
                    red = Integer.parseInt(colors[0], 10);
                    green = Integer.parseInt(colors[1], 10);
                    blue = Integer.parseInt(colors[2], 10);
                    // alpha in 0 ~ 255, not 0 ~ 1
                    alpha = Integer.parseInt(colors[3], 10);

                    // toOpaque is not applied here, so an alpha of 0 stays fully transparent
                    // instead of being forced opaque.
                    return alpha << 24 | red << 16 | green << 8 | blue;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        }

        private Integer toOpaque(int color) {
            // Only colors with a zero top byte get full alpha; for example, 0x00336699 becomes
            // 0xFF336699.
            if ((color & 0xFF000000) == 0x00000000)
                return Integer.valueOf(color | 0xFF000000);
            else
                return Integer.valueOf(color);
        }

        public static String colorToString(Integer color) {
            String result;
            if (color == null) {
                // Null maps to black. For any other color, the alpha channel is dropped from the
                // output.
                result = "rgb(0,0,0)";
            } else {
                int red = Color.red(color.intValue());
                int green = Color.green(color.intValue());
                int blue = Color.blue(color.intValue());
                result = String.format("rgb(%d,%d,%d)", red, green, blue);
            }
            return result;
        }
    }

}
