package com.vector.svg.parser;

import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.TextAreaElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextAreaParser extends ParserBase {

    /**
     * Reads the box, the font from the style, and the element's text, which leaves the parser on
     * the end tag.
     */
    public static void parseTextArea(XmlPullParser parser, TextAreaElement textArea)
            throws XmlPullParserException, IOException {

        CommonAttributesParser.parseBaseAttributes(parser, textArea);

        textArea.setX(getFloatAttribute(parser, "x"));
        textArea.setY(getFloatAttribute(parser, "y"));
        textArea.setWidth(getFloatAttribute(parser, "width"));
        textArea.setHeight(getFloatAttribute(parser, "height"));

        SvgElement.SvgStyle style = textArea.getStyle();
        if (style != null) {
            textArea.setFontFamily(style.getProperty("font-family"));
            textArea.setFontWeight(style.getProperty("font-weight"));
            textArea.setFontStyle(style.getProperty("font-style"));
            textArea.setTextAlign(style.getProperty("text-align"));
            if (style.getProperty("font-size") != null) {
                textArea.setFontSize(parseFloat(style.getProperty("font-size").replace("px", "")));
            }
        }
        textArea.setText(parser.nextText());
    }
}
