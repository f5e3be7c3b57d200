package com.vector.svg.parser;

import com.belrazo.binder.element.PolylineElement;

import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends ParserBase {

    public static void parsePolyline(XmlPullParser parser, PolylineElement polyline) {

        CommonAttributesParser.parseBaseAttributes(parser, polyline);

        float[] values = parseNumbers(getStringAttribute(parser, "points"));
        for (int i = 0; i + 1 < values.length; i += 2) {
            polyline.addPoint(values[i], values[i + 1]);
        }
    }

    /**
     * Splits a list of numbers separated by commas and/or white space.
     */
    static float[] parseNumbers(String list) {
        if (list == null || list.trim().length() == 0) {
            return new float[0];
        }
        String[] parts = list.trim().split("[\\s,]+");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = parseFloat(parts[i]);
        }
        return values;
    }
}
