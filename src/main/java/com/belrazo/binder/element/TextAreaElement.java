/*
 * Represents a text box on an SVG board: a rectangle at x, y with a width and height, plus font
 * family, weight, style, size, alignment and the text itself. toSvg writes a textArea tag whose
 * style attribute comes from styleString and whose body is the XML-escaped text. draw lays the
 * text out with a StaticLayout wrapped to the box width, painting an optional stroke pass and then
 * a fill pass. buildPath makes the box rectangle the element's path, and translate moves the box
 * and rebuilds that path.
 */
package com.belrazo.binder.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

public class TextAreaElement extends SvgElement
{
    float x;
    float y;
    float width;
    float height;
    String fontFamily = null;
    String textAlign = null;
    String fontWeight = null;
    String fontStyle = null;
    float fontSize;
    String text = null;
    /** Set while the text is open in the editor. */
    public boolean editable = false;

    @Override
    public Object clone() throws CloneNotSupportedException
    {

        return super.clone();
    }

    /**
     * Copies every text field after the base state. other must be a TextAreaElement, or the cast
     * throws ClassCastException.
     */
    @Override
    public void copyFrom(SvgElement other)
    {
        super.copyFrom(other);
        TextAreaElement element = (TextAreaElement) other;
        x = element.x;
        y = element.y;
        width = element.width;
        height = element.height;
        fontFamily = element.fontFamily;
        textAlign = element.textAlign;
        fontWeight = element.fontWeight;
        fontStyle = element.fontStyle;
        fontSize = element.fontSize;
        text = element.text;
    }

    @Override
    public ElementType getType()
    {
        return ElementType.svgText;
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public String getFontFamily()
    {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily)
    {
        this.fontFamily = fontFamily;
    }

    public String getTextAlign()
    {
        return textAlign;
    }

    /**
     * A null alignment is stored as "start", which draw maps to normal alignment.
     */
    public void setTextAlign(String textAlign)
    {
        this.textAlign = textAlign;
        if (this.textAlign == null)
        {
            this.textAlign = "start";
        }
    }

    public void setFontStyle(String fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public String getFontStyle()
    {
        return fontStyle;
    }

    public void setFontWeight(String fontWeight)
    {
        this.fontWeight = fontWeight;
    }

    public String getFontWeight()
    {
        return fontWeight;
    }

    /**
     * Any size of zero or below reads as 13, so a new element whose size was never set reports 13.
     */
    public float getFontSize()
    {
        return fontSize <= 0 ? 13 : fontSize;
    }

    /**
     * A value of zero or below is stored as 20, so after setFontSize(0) the getter returns 20, not
     * the 13 that a never-set size gives.
     */
    public void setFontSize(float fontSize)
    {
        this.fontSize = fontSize;
        if (this.fontSize <= 0)
        {
            this.fontSize = 20;
        }
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Builds one style attribute using Locale.US, so numbers get a dot as the decimal point on any
     * device locale. The stroke colour is written only when a stroke exists with a positive width;
     * otherwise it is none. Opacity is divided by 255, so 128 gives 0.501961. The font size is cut
     * to an integer, so an unset size is written as 13 through getFontSize.
     */
    @Override
    public String styleString()
    {
        StringBuffer sb = new StringBuffer();

        String strokeStr = "none";
        if (getStrokeWidth() > 0 && getStroke() != null)
        {
            strokeStr = SvgStyle.colorToString(getStroke());
        }
        return sb.append(String.format(Locale.US,
                "style=\"fill:%s;stroke:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
                SvgStyle.colorToString(getStroke()), strokeStr, getOpacity() / 255.0F,
                getFontFamily(), getFontWeight(), getFontStyle(),
                (int) getFontSize(), getTextAlign())).toString();
    }

    /**
     * Strips x, y, width and height from the element's own attributes map, because toSvg writes
     * those four itself; the removal lasts beyond this call. The remaining pairs are written as
     * key="value" with a trailing space, and the first also gets a leading one.
     */
    @Override
    public String attributeString()
    {
        if (attributes == null || attributes.size() == 0)
            return "";
        attributes.remove("x");
        attributes.remove("y");
        attributes.remove("width");
        attributes.remove("height");

        if (attributes.size() == 0)
            return "";

        Boolean firstLoop = true;
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : attributes.entrySet())
        {
            Object key = entry.getKey();
            String value = entry.getValue();
            if (firstLoop)
            {
                firstLoop = false;
                sb.append(String.format(" %s=\"%s\" ", key, value));
            } else
            {
                sb.append(String.format("%s=\"%s\" ", key, value));
            }
        }
        return sb.toString();
    }

    @Override
    public String toSvg()
    {
        StringBuffer sb = new StringBuffer();
        // Position and size are cut to whole numbers, so an x of 10.7 is written as 10.
        sb.append(String.format("<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ",
                (int) x, (int) y, (int) width, (int) height));
        sb.append(styleString());
        // The extra attributes follow the style, inside the start tag.
        String attrStr = attributeString();
        if (attrStr.length() > 0)
        {
            sb.append(" ");
            sb.append(attrStr);
        }
        sb.append(">");
        String text = getText();
        if (!TextUtils.isEmpty(text))
        {
            // Text is XML-escaped.
            sb.append(StringEscapeUtils.escapeXml(text));
        }
        sb.append("</textArea>");
        return sb.toString();
    }

    /**
     * Rewinds and reuses the Path. The rectangle spans x to x + width and y to y + height.
     */
    @Override
    public void buildPath()
    {
        if (path == null)
            path = new Path();
        else
            path.rewind();

        path.addRect(x, y, x + width, y + height, Path.Direction.CCW);
        setPath(path);
    }

    /**
     * Only the word "bold", in any case, counts; a numeric weight such as 700 is not treated as
     * bold.
     */
    public boolean isBold()
    {
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic()
    {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    /**
     * Nothing is drawn when the box has no positive width, which StaticLayout uses as the wrap
     * width, or when there is no text. The path is built lazily, and drawing goes on only if the
     * path holds a shape.
     */
    @Override
    public void draw(Canvas canvas)
    {
        if (isRenderable())
        {
            if (width <= 0)
            {
                return;
            }
            if (TextUtils.isEmpty(text))
            {
                return;
            }
            if (path == null)
            {
                buildPath();
            }
            if (!path.isEmpty())
            {
                int style = Typeface.NORMAL;

                if (isBold() && isItalic())
                {
                    style = Typeface.BOLD_ITALIC;
                } else
                {
                    if (isBold())
                    {
                        style = Typeface.BOLD;
                    } else
                    {
                        if (isItalic())
                        {
                            style = Typeface.ITALIC;
                        }
                    }
                }

                TextPaint paint = new TextPaint();
                // With no fill colour, the text is filled with the stroke colour. With neither,
                // the paint keeps its default colour.
                Integer fillColor = getFill();
                if (fillColor == null)
                {
                    fillColor = getStroke();
                }
                if (fillColor != null)
                {

                    paint.setColor(fillColor);
                }

                boolean renderStroke = getStroke() != null && (getStrokeWidth() > 0);
                // A named family gets the chosen style, plus fake bold when bold and a -0.25
                // horizontal skew when italic. With no family, the default typeface is used and
                // bold and italic are not applied.
                if (fontFamily != null && !fontFamily.equals(""))
                {
                    paint.setTypeface(Typeface.create(fontFamily, style));
                    paint.setFakeBoldText(isBold());
                    float fontSkew = isItalic() ? -0.25f : 0f;
                    paint.setTextSkewX(fontSkew);

                } else
                {
                    paint.setTypeface(Typeface.DEFAULT);
                }
                paint.setTextSize(getFontSize());
                paint.setAntiAlias(true);
                Layout.Alignment alignMent = Layout.Alignment.ALIGN_NORMAL;
                // Maps the alignment: start and unknown values give normal, center gives centred,
                // and right and end give opposite. Only end is compared ignoring case, so "Center"
                // falls back to normal.
                if (textAlign == null)
                {
                    alignMent = Layout.Alignment.ALIGN_NORMAL;
                } else
                {
                    if (textAlign.equals("start"))
                        alignMent = Layout.Alignment.ALIGN_NORMAL;
                    else if (textAlign.equals("center"))
                        alignMent = Layout.Alignment.ALIGN_CENTER;
                    else if (textAlign.equals("right"))
                        alignMent = Layout.Alignment.ALIGN_OPPOSITE;
                    else if (textAlign.equalsIgnoreCase("end"))
                    {
                        alignMent = Layout.Alignment.ALIGN_OPPOSITE;
                    }
                }

                float width = this.width;
                // The stroke pass is drawn first, using the stroke width and colour. The fill pass
                // then goes over it, so the fill sits on top of the outline.
                if (renderStroke)
                {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(getStrokeWidth());
                    Integer color = getStroke();
                    paint.setColor(color.intValue());
                    StaticLayout layout = new StaticLayout(text, paint, (int) width, alignMent,
                            1.0F, 0.0F, true);
                    canvas.save();
                    canvas.translate(x, y);
                    layout.draw(canvas);
                    canvas.restore();
                }
                // Each layout draws from its own origin, so the canvas is moved to x, y between
                // save and restore, which keeps the shift from reaching later drawing.
                canvas.save();
                paint.setStyle(Paint.Style.FILL);
                if (fillColor != null)
                {
                    paint.setColor(fillColor);
                }
                StaticLayout layout = new StaticLayout(text, paint, (int) width, alignMent, 1.0F,
                        0.0F, true);
                canvas.translate(x, y);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }

    /**
     * Rebuilds the path at once; because draw only builds one when none exists, a stale path would
     * remain otherwise.
     */
    @Override
    public void translate(float deltaX, float deltaY)
    {
        x += deltaX;
        y += deltaY;
        buildPath();
    }
}
