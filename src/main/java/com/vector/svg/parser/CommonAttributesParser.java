/*
 * Applies the attributes that every element tag shares. id and style go to the element, a few
 * stroke style properties become paint settings, and all other attributes are kept in a
 * name-to-value map. Parse failures are swallowed, so a bad value leaves the earlier settings in
 * place.
 */
package com.vector.svg.parser;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

import com.belrazo.binder.element.SvgElement;

public class CommonAttributesParser extends ParserBase {

    public static void parseBaseAttributes(XmlPullParser parser, SvgElement svgElement) {
        String id = getStringAttribute(parser, "id");
        String style = getStringAttribute(parser, "style");

        svgElement.setId(id);
        svgElement.setStyleString(style);

        // The style is read back after setStyleString, so the stroke properties come from whatever
        // that setter built.
        SvgElement.SvgStyle svgStyle = svgElement.getStyle();

        if (svgStyle != null) {
            // One try block covers all three properties, so a malformed stroke-opacity also skips
            // stroke-width and stroke-linecap.
            try {
                String strStrokeOpacity = svgStyle.getProperty("stroke-opacity");
                if (strStrokeOpacity != null) {
                    // Opacity is scaled to the 0 to 255 range and truncated, so "0.5" gives 127.
                    int a = (int) (Float.parseFloat(strStrokeOpacity) * 255);
                    svgElement.setOpacity(a);
                }

                String strStrokeWidth = svgStyle.getProperty("stroke-width");
                if (strStrokeWidth != null) {
                    // The width is truncated, so "2.7" becomes 2.
                    svgElement.setStrokeWidth((int) Float.parseFloat(strStrokeWidth));
                }

                String strStrokeCap = svgStyle.getProperty("stroke-linecap");
                if (strStrokeCap != null) {
                    // Values other than round or butt leave the cap as it was.
                    if (strStrokeCap.equalsIgnoreCase("round")) {
                        svgElement.setStrokeCap(Paint.Cap.ROUND);
                    } else if (strStrokeCap.equalsIgnoreCase("butt")) {
                        svgElement.setStrokeCap(Paint.Cap.BUTT);
                    }
                }
            } catch (Exception e) {
                // Malformed style values are ignored.
            }

        }

        try {
            int attrCount = parser.getAttributeCount();
            Map<String, String> attributeMap = new HashMap<String, String>();
            for (int i = 0; i < attrCount; ++i) {
                String name = parser.getAttributeName(i);
                if (name != null) {
                    // id and style are skipped, ignoring case, because they are stored separately;
                    // if a name repeats, the map keeps its last value.
                    if (name.equalsIgnoreCase("id") || name.equalsIgnoreCase("style")) {
                        continue;
                    }
                    String value = parser.getAttributeValue(i);
                    attributeMap.put(name, value);
                }
            }

            if (attributeMap != null) {
                svgElement.setAttributes(attributeMap);
            } else {
                svgElement.setAttributes(null);
            }
        } catch (Exception e) {
            // Unreadable attributes are ignored.
        }
    }
}
