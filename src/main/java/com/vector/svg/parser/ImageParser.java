/*
 * Builds an image element from its tag. It reads the shared attributes, position and size, source
 * link and local path, then a transform list. In that list, translate shifts the position and
 * rotate sets an angle about the image centre.
 */
package com.vector.svg.parser;

import android.graphics.PointF;

import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.belrazo.binder.element.SvgImage;

public class ImageParser extends ParserBase {

    public static void parseImage(XmlPullParser parser, SvgImage imageElement) {

        CommonAttributesParser.parseBaseAttributes(parser, imageElement);

        imageElement.setX(getFloatAttribute(parser, "x"));
        imageElement.setY(getFloatAttribute(parser, "y"));
        imageElement.setWidth(getFloatAttribute(parser, "width"));
        imageElement.setHeight(getFloatAttribute(parser, "height"));
        imageElement.setHref(getStringAttribute(parser, "xlink:href"));
        if (imageElement.getHref() == null) {
            // Fall back to the plain href attribute.
            imageElement.setHref(getStringAttribute(parser, "href"));
        }
        // The local path comes from the localLink attribute and is null when that attribute is
        // absent.
        imageElement.setLocalPath(getStringAttribute(parser, "localLink"));

        String strTransform = getStringAttribute(parser, "transform");

        if(strTransform != null) {
            // Spaces are stripped and the string is split on closing parentheses, so each entry
            // keeps its opening name and arguments.
            strTransform = strTransform.replace(" ", "");
            List<String> list = Arrays.asList(strTransform.split("\\)"));
            for (String data:list) {
                if (data.startsWith("translate(")) {
                    data = data.replace("translate(", "");
                    data = data.replace(")", "");
                    String[] arrayStr = data.split(",");
                    // Translations add to x and y in the order they appear, so x = 5 with
                    // translate(10,3) ends at 15.
                    if (arrayStr.length == 2) {
                        // A single value shifts only x.
                        imageElement.setX(imageElement.getX() + Float.parseFloat(arrayStr[0]));
                        imageElement.setY(imageElement.getY() + Float.parseFloat(arrayStr[1]));
                    } else if (arrayStr.length == 1) {
                        imageElement.setX(imageElement.getX() + Float.parseFloat(arrayStr[0]));
                    }
                } else if (data.startsWith("scale(")) {
                    // Scaling is not applied to images.
                } else if (data.startsWith("rotate")) {
                    data = data.replace("rotate(", "");
                    data = data.replace(")", "");
                    String[] arrayStr = data.split(",");

                    // The centre uses x and y as updated by any earlier translate, so
                    // translate(10,0)rotate(30) on an image at x 0 with width 100 centres at x 60.
                    imageElement.setRotationCenter(new PointF(imageElement.getX() + imageElement.getWidth() / 2, imageElement.getY() + imageElement.getHeight() / 2));
                    if (arrayStr.length >= 1) {
                        // Only the angle is read and it is truncated to int; any extra arguments,
                        // such as a pivot, are ignored.
                        imageElement.setRotation((int)Float.parseFloat(arrayStr[0]));
                    }
                }
            }
        }
    }
}
