/*
 * Holds a text box annotation's text, font settings and rectangle, and keeps them in step with an
 * attached TextAreaElement when one exists: the setters write to it, and onElementChanged reads
 * its values back. When an element is attached, toSvgElement returns that element's own SVG;
 * otherwise it builds a textArea tag from the stored rect, the style string from getSvgStyle and
 * the XML-escaped text. getBounds uses the first drawn path if there is one and falls back to the
 * stored rect. restoreProperties adds font color, weight and name from a property table on top of
 * the base class restore.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.TextAreaElement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Text box annotation; when an element is attached, the text and rect setters also push their
 * values onto it as a TextAreaElement.
 */
public class TextAnnotation extends Annotation {
    /**
     * Font family name; it goes into the style string through %s, so a null name prints as "null".
     */
    private String fontName;
    private String text;
    //svg for text box
    public String textAlign = "start"; // start, middle, end
    /**
     * Only getSvgStyle reads this; unlike fontStyle, onElementChanged does not refresh it from the
     * element.
     */
    public String fontWeight = "normal"; //normal, bold, bolder, lighter
    public String fontStyle = "normal";  // normal, italic
    //Rect of the svg text area
    private Rect rect;

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setText(String text) {
        // Stored locally first, so getText and hasText see the value whether or not an element is
        // attached.
        this.text = text;

        // Casting assumes any attached element is a TextAreaElement; another element type
        // throws ClassCastException here.
        if (element != null) {
            ((TextAreaElement)element).setText(text);
        }
    }

    public String getText() {
        return this.text;
    }

    // Rect object for text area
    public void setRect(Rect rc) {
        // Kept even when null; getBounds and toSvgElement replace a null rect with an empty one.
        this.rect = rc;

        // rc must be non-null when an element is attached, since its left, top, width and
        // height are read.
        if (element != null) {
            ((TextAreaElement)element).setX(rc.left);
            ((TextAreaElement)element).setY(rc.top);
            ((TextAreaElement)element).setHeight(rc.height());
            ((TextAreaElement)element).setWidth(rc.width());
        }
    }

    public Rect getRect() {
        return this.rect;
    }

    @Override
    public RectF getBounds() {
        // When at least one path exists, only the first path's bounds are returned, and the stored
        // rect and any other paths are ignored.
        if (getPaths().size() > 0) {
            return getPaths().get(0).getBounds();
        }

        // A new RectF is built on each call; with no rect it is the zero rect.
        return rect == null ? new RectF() : new RectF(rect);
    }

    @Override
    public void restoreProperties(Hashtable<String, Object> dictProps) {
        super.restoreProperties(dictProps);

        // Each key is optional, and an absent key leaves the current value unchanged.
        Object value = dictProps.get("kBinderAnnotFontColorKey");
        if (value != null) {
            this.setColor((Integer) value);
        }

        value = dictProps.get("kBinderAnnotFontWeightKey");
        if (value != null) {
            // The font weight entry must be an Integer and is applied as the size, e.g. 18 becomes
            // 18.0f; any other type throws ClassCastException.
            this.setSize((float) ((Integer) value).intValue());
        }

        value = dictProps.get("kBinderAnnotFontNameKey");
        if (value != null) {
            this.setFontName((String) value);
        }
    }

    @Override
    public void onElementChanged(SvgElement e) {
        super.onElementChanged(e);
        // Only a TextAreaElement is read back; other element types get just the base class
        // handling.
        if (e instanceof TextAreaElement) {
            TextAreaElement ta = (TextAreaElement)e;
            this.text = ta.getText();
            this.fontName = ta.getFontFamily();
            this.setColor(ta.getStroke());
            this.setSize(ta.getFontSize());
            this.textAlign = ta.getTextAlign();
            // The element keeps x, y, width and height, while Rect keeps right and bottom, so each
            // value is truncated on its own and then summed; e.g. x=10.7 and width=50.9 give left
            // 10 and right 60.
            this.rect = new Rect((int)ta.getX(), (int)ta.getY(), (int)ta.getWidth() + (int)ta.getX(), (int)ta.getHeight() + (int)ta.getY());
            this.fontStyle = ta.getFontStyle();
        }
    }

    // get svg attribute
    @Override
    public String getSvgStyle() {
        StringBuffer sb = new StringBuffer();
        // Locale.US keeps a decimal point in the opacity on every device locale; opacity is
        // divided by 255, e.g. 128 gives 0.501961, and stroke is always none.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;" +
            "font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
            GeometryUtils.toRgbString(getColor()),
            "none",
            (float)getOpacity()/255.0f,
            getFontName(),
            fontWeight,
            fontStyle,
            (int)getSize(),
            textAlign
        ));

        return sb.toString();
    }

    @Override
    public boolean isTextBox() {
        return true;
    }

    // generate svg element (shape) string
    @Override
    public String toSvgElement() {

        // An attached element produces the SVG itself, so the stored fields are not used here.
        if (element != null) {
            return element.toSvg();
        }

        if (rect == null) {
            // A missing rect is replaced in the field itself, so the output has zero position and
            // size and later calls see that rect.
            rect = new Rect(0,0,0,0);
        }

        // construct svg element string
        StringBuffer element = new StringBuffer();
        element.append(String.format("<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ",
            rect.left,
            rect.top,
            rect.right - rect.left,
            rect.bottom - rect.top));
        element.append(getSvgStyle());
        element.append(">");
        // The text is XML-escaped so characters such as < and & cannot break the markup; null or
        // empty text gives an empty element.
        if (!TextUtils.isEmpty(text)) {
            element.append(StringEscapeUtils.escapeXml(text));
        }

        element.append("</textArea>");
        return element.toString();
    }

    @Override
    public boolean hasText() {
        return this.text != null && this.text.length() > 0;
    }

    @Override
    public ToolType getType() {
        return ToolType.Text;
    }

    @Override
    public void draw(Canvas canvas) {
        // Each element is drawn with its active flag cleared, and its previous flag is put back
        // after drawing, so the call leaves element state as it was.
        ArrayList<SvgElement> elements = getPaths();
        if (elements == null || elements.size() <= 0) {
            return;
        }

        for (SvgElement e : elements) {
            boolean prepare = e.isActive();
            e.setActive(false);
            e.draw(canvas);
            e.setActive(prepare);
        }
    }
}
