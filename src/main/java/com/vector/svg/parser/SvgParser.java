/*
 * Turns SVG markup into an element tree in one pass over pull-parser events. Each recognised start
 * tag creates the matching element, hands it to that tag's parser class, attaches it to the
 * document or the open group, and refreshes it. A g start tag opens a group and its end tag closes
 * it. A stack of enclosing groups is the only state carried between events, which is why g end
 * tags must pair with their start tags.
 */
package com.vector.svg.parser;

import com.belrazo.binder.element.AudioElement;
import com.belrazo.binder.element.CircleElement;
import com.belrazo.binder.element.PolygonElement;
import com.belrazo.binder.element.PolylineElement;
import com.belrazo.binder.element.RectElement;
import com.belrazo.binder.element.SvgDocument;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgEllipse;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.SvgImage;
import com.belrazo.binder.element.SvgLine;
import com.belrazo.binder.element.SvgPath;
import com.belrazo.binder.element.TextAreaElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends ParserBase {

    /**
     * Builds a flat document from a pull parser. Each child is attached to the current group, or
     * to the document at top level. The parent moves down into each new g and returns to the
     * enclosing group on its end tag. Unknown tags are
     * skipped.
     */
    public static SvgDocument parse(InputStream stream)
            throws XmlPullParserException, IOException {

        int eventType;

        SvgDocument document = new SvgDocument();
        // Null means top level. The stack holds each enclosing parent, including that null, so
        // popping returns to it.
        SvgGroup parent = null;
        ArrayList<SvgGroup> parents = new ArrayList<SvgGroup>();
        // A new factory and parser are made on each call, so parse keeps no state between
        // documents.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // The stream is decoded as UTF-8.
        parser.setInput(stream, "utf-8");
        eventType = parser.getEventType();

        // Only start tags and end tags do anything; text, comments and other events just advance
        // the parser.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {

            case XmlPullParser.START_TAG: {

                String tagName = parser.getName();

                // The root tag sets the document size and no other root attributes are read; a
                // second svg tag would overwrite the size.
                if ("svg".equals(tagName)) {
                    document.setWidth(getDimensionAttribute(parser, "width"));
                    document.setHeight(getDimensionAttribute(parser, "height"));
                } else if ("path".equals(tagName)) {
                    SvgPath path = new SvgPath();
                    PathParser.parsePath(parser, path);

                    // Each shape follows the same order: parse attributes, attach, then refresh,
                    // so refresh runs after the parent link is set.
                    if (parent == null) {
                        document.addElement(path);
                    } else {
                        parent.getChildren().add(path);
                        path.setParent(parent);
                    }
                    path.refresh();
                } else if ("rect".equals(tagName)) {
                    RectElement rectElement = new RectElement();
                    RectParser.parseRect(parser, rectElement);

                    if (parent == null) {
                        document.addElement(rectElement);
                    } else {
                        parent.getChildren().add(rectElement);
                        rectElement.setParent(parent);
                    }
                    rectElement.refresh();
                } else if ("circle".equals(tagName)) {
                    CircleElement circleElement = new CircleElement();
                    CircleParser.parseCircle(parser, circleElement);

                    if (parent == null) {
                        document.addElement(circleElement);
                    } else {
                        parent.getChildren().add(circleElement);
                        circleElement.setParent(parent);
                    }
                    circleElement.refresh();
                } else if ("ellipse".equals(tagName)) {
                    SvgEllipse ellipseElement = new SvgEllipse();
                    EllipseParser.parseEllipse(parser, ellipseElement);

                    if (parent == null) {
                        document.addElement(ellipseElement);
                    } else {
                        parent.getChildren().add(ellipseElement);
                        ellipseElement.setParent(parent);
                    }
                    ellipseElement.refresh();
                } else if ("line".equals(tagName)) {
                    SvgLine lineElement = new SvgLine();
                    LineParser.parseLine(parser, lineElement);

                    if (parent == null) {
                        document.addElement(lineElement);
                    } else {
                        parent.getChildren().add(lineElement);
                        lineElement.setParent(parent);
                    }
                    lineElement.refresh();
                } else if ("polyline".equals(tagName)) {
                    PolylineElement polylineElement = new PolylineElement();
                    PolylineParser.parsePolyline(parser, polylineElement);

                    if (parent == null) {
                        document.addElement(polylineElement);
                    } else {
                        parent.getChildren().add(polylineElement);
                        polylineElement.setParent(parent);
                    }
                    polylineElement.refresh();
                } else if ("polygon".equals(tagName)) {
                    PolygonElement polygonElement = new PolygonElement();
                    PolygonParser.parsePolygon(parser, polygonElement);

                    if (parent == null) {
                        document.addElement(polygonElement);
                    } else {
                        parent.getChildren().add(polygonElement);
                        polygonElement.setParent(parent);
                    }
                    polygonElement.refresh();
                } else if ("textArea".equals(tagName)) {
                    TextAreaElement textAreaElement = new TextAreaElement();
                    TextAreaParser.parseTextArea(parser, textAreaElement);

                    if (parent == null) {
                        document.addElement(textAreaElement);
                    } else {
                        parent.getChildren().add(textAreaElement);
                        textAreaElement.setParent(parent);
                    }
                    textAreaElement.refresh();
                } else if ("image".equals(tagName)) {
                    SvgImage image = new SvgImage();
                    ImageParser.parseImage(parser, image);

                    if (parent == null) {
                        document.addElement(image);
                    } else {
                        parent.getChildren().add(image);
                        image.setParent(parent);
                    }
                    image.refresh();
                } else if ("audio".equals(tagName)) {
                    AudioElement audioElement = new AudioElement();
                    AudioParser.parseAudio(parser, audioElement);
                    // Audio is refreshed before it is attached, so at that point it has no parent
                    // yet.
                    audioElement.refresh();

                    if (parent == null) {
                        document.addElement(audioElement);
                    } else {
                        parent.getChildren().add(audioElement);
                        audioElement.setParent(parent);
                    }
                } else if ("g".equals(tagName)) {
                    // A group is attached to its own parent before it becomes the new parent, so
                    // nested groups chain together through setParent.
                    SvgGroup group = new SvgGroup();
                    GroupParser.parseGroup(parser, group);

                    if (parent == null) {
                        document.addElement(group);
                    } else {
                        parent.getChildren().add(group);
                        group.setParent(parent);
                    }
                    // A fresh child list is in place before refresh and before any nested tag can
                    // add to it.
                    group.setChildren(new ArrayList<SvgElement>());
                    group.refresh();

                    // Pushing the old parent, which may be null, and then descending makes every
                    // following tag up to the matching end tag belong to this group.
                    parents.add(parent);
                    parent = group;
                }

                // Unknown tags open no scope, so a shape nested inside one, such as a path within
                // defs, still attaches to the current group or the document.
                break;
            }

            case XmlPullParser.END_TAG: {
                if ("g".equals(parser.getName())) {
                    // Pops back to the enclosing parent. The stack depth follows g nesting, so in
                    // <g><g></g></g> the second end tag restores null.
                    parent = parents.remove(parents.size() - 1);
                }
                break;
            }
            }

            // next() moves to the following event and throws XmlPullParserException on malformed
            // markup, which ends the parse.
            eventType = parser.next();
        }

        return document;
    }

    /**
     * Encodes the markup to bytes and passes it to the stream overload, so both entry points share
     * one event loop.
     */
    public static SvgDocument parse(String svgData) throws XmlPullParserException, IOException {
        InputStream stream = new ByteArrayInputStream(svgData.getBytes());
        return parse(stream);
    }
}
