/*
 * Reads an SVG ellipse tag into an ellipse element: the shared id, style and attribute map first,
 * then the centre cx, cy and the radii rx, ry.
 */
package com.vector.svg.parser;

import com.belrazo.binder.element.SvgEllipse;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends ParserBase {

    public static void parseEllipse(XmlPullParser parser, SvgEllipse ellipse) {

        CommonAttributesParser.parseBaseAttributes(parser, ellipse);

        ellipse.setCx(getFloatAttribute(parser, "cx"));
        ellipse.setCy(getFloatAttribute(parser, "cy"));
        ellipse.setRx(getFloatAttribute(parser, "rx"));
        ellipse.setRy(getFloatAttribute(parser, "ry"));
    }
}
