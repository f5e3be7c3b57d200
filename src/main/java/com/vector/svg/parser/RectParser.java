package com.vector.svg.parser;

import com.belrazo.binder.element.RectElement;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends ParserBase {

    public static void parseRect(XmlPullParser parser, RectElement rect) {

        CommonAttributesParser.parseBaseAttributes(parser, rect);

        rect.setX(getFloatAttribute(parser, "x"));
        rect.setY(getFloatAttribute(parser, "y"));
        rect.setWidth(getFloatAttribute(parser, "width"));
        rect.setHeight(getFloatAttribute(parser, "height"));
        rect.setRx(getFloatAttribute(parser, "rx"));
        rect.setRy(getFloatAttribute(parser, "ry"));
    }
}
