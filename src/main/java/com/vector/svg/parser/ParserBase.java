package com.vector.svg.parser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Attribute readers shared by the element parsers. A missing or unreadable number reads as 0.
 */
public class ParserBase {

    protected static String getStringAttribute(XmlPullParser parser, String name) {
        int count = parser.getAttributeCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    protected static float getFloatAttribute(XmlPullParser parser, String name) {
        return parseFloat(getStringAttribute(parser, name));
    }

    /**
     * Reads a length such as "640", "640px" or "50%", keeping the number and dropping the unit.
     */
    protected static float getDimensionAttribute(XmlPullParser parser, String name) {
        String value = getStringAttribute(parser, name);
        if (value == null) {
            return 0;
        }
        value = value.trim();
        int end = value.length();
        while (end > 0 && !Character.isDigit(value.charAt(end - 1)) && value.charAt(end - 1) != '.') {
            end--;
        }
        return parseFloat(value.substring(0, end));
    }

    protected static float parseFloat(String value) {
        if (value == null || value.trim().length() == 0) {
            return 0;
        }
        try {
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
