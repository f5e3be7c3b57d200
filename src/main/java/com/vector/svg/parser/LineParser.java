/*
 * Transfers a line tag's common attributes and its two endpoints, x1, y1 and x2, y2, from the
 * current parser position to a line element.
 */
package com.vector.svg.parser;

import org.xmlpull.v1.XmlPullParser;

import com.belrazo.binder.element.SvgLine;

public class LineParser extends ParserBase {

    public static void parseLine(XmlPullParser parser, SvgLine line) {

        CommonAttributesParser.parseBaseAttributes(parser, line);

        line.setX1(getFloatAttribute(parser, "x1"));
        line.setY1(getFloatAttribute(parser, "y1"));
        line.setX2(getFloatAttribute(parser, "x2"));
        line.setY2(getFloatAttribute(parser, "y2"));

    }
}
