/*
 * Copies an SVG circle's shared attributes, then its cx, cy and r values, from the parser's
 * current tag onto a circle element.
 */
package com.vector.svg.parser;

import com.belrazo.binder.element.CircleElement;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends ParserBase {

    public static void parseCircle(XmlPullParser parser, CircleElement circle) {

        CommonAttributesParser.parseBaseAttributes(parser, circle);

        circle.setCx(getFloatAttribute(parser, "cx"));
        circle.setCy(getFloatAttribute(parser, "cy"));
        circle.setRadius(getFloatAttribute(parser, "r"));
    }
}
