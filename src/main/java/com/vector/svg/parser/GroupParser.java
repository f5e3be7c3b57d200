/*
 * Reads a g tag's shared attributes and then its transform list, applying scale, rotation and
 * rotation pivot to the group.
 */
package com.vector.svg.parser;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.belrazo.binder.element.SvgGroup;

public class GroupParser extends ParserBase {

    public static void parseGroup(XmlPullParser parser, SvgGroup svgGroup) {

        CommonAttributesParser.parseBaseAttributes(parser, svgGroup);

        String strTransform = getStringAttribute(parser, "transform");

        if(strTransform != null) {
            // Spaces are removed and the list is split on the closing parenthesis, so "scale(2)
            // rotate(45,10,20)" becomes the entries "scale(2" and "rotate(45,10,20".
            strTransform = strTransform.replace(" ", "");
            List<String> list = Arrays.asList(strTransform.split("\\)"));
            for (String data:list) {
                if (data.startsWith("transform(")) {
                    // Translation is not applied to groups.
                } else if (data.startsWith("scale(")) {
                    data = data.replace("scale(", "");
                    data = data.replace(")", "");
                    String[] arrayStr = data.split(",");
                    if (arrayStr.length >= 1) {
                        // Only the first scale factor is used, so scale(2,3) sets 2.
                        svgGroup.setScale(Float.parseFloat(arrayStr[0]));
                    } else {
                        svgGroup.setScale(0);
                    }
                } else if (data.startsWith("rotate")) {
                    data = data.replace("rotate(", "");
                    data = data.replace(")", "");
                    String[] arrayStr = data.split(",");
                    if (arrayStr.length >= 1) {
                        // The angle is truncated to int. A value that is not a number throws
                        // NumberFormatException out of this method.
                        svgGroup.setRotation((int)Float.parseFloat(arrayStr[0]));
                    } else {
                        svgGroup.setRotation(0);
                    }
                    // A pivot needs three arguments: rotate(45,10,20) pivots at (10,20), while
                    // rotate(45) uses (0,0).
                    if (arrayStr.length >= 3) {
                        svgGroup.setPivot(new PointF((int)Float.parseFloat(arrayStr[1]), (int)Float.parseFloat(arrayStr[2])));
                    } else {
                        svgGroup.setPivot(new PointF(0,0));
                    }
                }
            }
        }
    }
}
