package com.vector.svg.parser;

import com.belrazo.binder.element.PolygonElement;

import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends ParserBase {

    public static void parsePolygon(XmlPullParser parser, PolygonElement polygon) {

        CommonAttributesParser.parseBaseAttributes(parser, polygon);

        float[] values = PolylineParser.parseNumbers(getStringAttribute(parser, "points"));
        for (int i = 0; i + 1 < values.length; i += 2) {
            polygon.addPoint(values[i], values[i + 1]);
        }
    }
}
