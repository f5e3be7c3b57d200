package com.vector.svg.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import com.belrazo.binder.element.CubicSegment;
import com.belrazo.binder.element.LineSegment;
import com.belrazo.binder.element.PathSegment;
import com.belrazo.binder.element.RectElement;
import com.belrazo.binder.element.SvgDocument;
import com.belrazo.binder.element.SvgElement;
import com.belrazo.binder.element.SvgGroup;
import com.belrazo.binder.element.SvgImage;
import com.belrazo.binder.element.SvgPath;
import com.belrazo.binder.element.TextAreaElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SvgParserTest {

    @Test
    public void readsASmallDrawing() throws Exception {
        SvgDocument doc = SvgParser.parse("<svg width=\"640px\" height=\"480\">"
                + "<rect id=\"r1\" x=\"10\" y=\"20\" width=\"30\" height=\"40\" style=\"stroke:#ff0000;stroke-width:2\"/>"
                + "<g id=\"tag\" transform=\"scale(2) rotate(30,5,6)\">"
                + "<path d=\"M0,0 L10,0 L10,10 Z\" style=\"stroke:rgb(0,0,255)\"/>"
                + "<textArea x=\"1\" y=\"2\" width=\"50\" height=\"20\" style=\"font-size:18;font-weight:bold\">hi &amp; bye</textArea>"
                + "</g></svg>");

        List<SvgElement> top = doc.getElements();
        assertEquals(2, top.size());

        RectElement rect = (RectElement) top.get(0);
        assertEquals("r1", rect.getId());
        assertEquals(Integer.valueOf(Color.RED), rect.getStroke());
        assertEquals(2f, rect.getStrokeWidth(), 0f);
        RectF bounds = rect.getBounds();
        assertEquals(10f - 2f, bounds.left, 0.01f);
        assertEquals(60f + 2f, bounds.bottom, 0.01f);

        SvgGroup group = (SvgGroup) top.get(1);
        assertEquals(2f, group.getScale(), 0f);
        assertEquals(2, group.getChildren().size());
        SvgPath path = (SvgPath) group.getChildren().get(0);
        assertEquals(group, path.getParent());
        assertEquals(4, path.getSegments().size());
        assertEquals(Integer.valueOf(Color.BLUE), path.getStroke());

        TextAreaElement text = (TextAreaElement) group.getChildren().get(1);
        assertEquals("hi & bye", text.getText());
        assertEquals(18f, text.getFontSize(), 0f);
        assertEquals("bold", text.getFontWeight());
    }

    @Test
    public void aStyleWithSpacesAfterItsSeparatorsKeepsItsColours() throws Exception {
        RectElement rect = (RectElement) SvgParser.parse("<svg><rect x=\"0\" y=\"0\" width=\"10\""
                + " height=\"10\" style=\"fill: #ff0000; stroke: #0000ff\"/></svg>")
                .getElements().get(0);
        assertEquals(Integer.valueOf(Color.RED), rect.getFill());
        assertEquals(Integer.valueOf(Color.BLUE), rect.getStroke());
    }

    @Test
    public void pathDataBecomesAbsoluteSegments() throws Exception {
        SvgPath path = (SvgPath) SvgParser.parse(
                "<svg><path d=\"m10 10 20 0 v5 h-5 c0,5 5,5 5,0 s5-5 5,0 z\"/></svg>").getElements().get(0);
        List<PathSegment> segs = path.getSegments();
        assertEquals(PathSegment.SegmentType.moveTo, segs.get(0).getType());
        // The pair after a move is an implicit line, relative like the move.
        LineSegment implicit = (LineSegment) segs.get(1);
        assertEquals(30f, implicit.getX(), 0f);
        assertEquals(10f, implicit.getY(), 0f);
        LineSegment h = (LineSegment) segs.get(3);
        assertEquals(25f, h.getX(), 0f);
        assertEquals(15f, h.getY(), 0f);
        // Cubic segments keep the end point first, then the two controls.
        CubicSegment c = (CubicSegment) segs.get(4);
        assertEquals(30f, c.getX1(), 0f);
        assertEquals(25f, c.getX2(), 0f);
        assertEquals(20f, c.getY2(), 0f);
        // The smooth curve reflects the previous second control around the current point.
        CubicSegment s = (CubicSegment) segs.get(5);
        assertEquals(35f, s.getX1(), 0f);
        assertEquals(30f, s.getX2(), 0f);
        assertEquals(10f, s.getY2(), 0f);
        assertEquals(PathSegment.SegmentType.close, segs.get(6).getType());
        assertEquals(7, segs.size());
    }

    @Test
    public void savedPathReadsBackTheSame() throws Exception {
        SvgPath path = (SvgPath) SvgParser.parse(
                "<svg><path d=\"M10,10 L20,20 L30,10\" style=\"stroke:#00ff00;stroke-width:3\"/></svg>")
                .getElements().get(0);
        SvgPath again = (SvgPath) SvgParser.parse("<svg>" + path.toSvg() + "</svg>").getElements().get(0);
        assertEquals(3, again.getSegments().size());
        LineSegment last = (LineSegment) again.getSegments().get(2);
        assertEquals(30f, last.getX(), 0f);
        assertEquals(Integer.valueOf(Color.GREEN), again.getStroke());
        assertEquals(3f, again.getStrokeWidth(), 0f);
    }

    @Test
    public void aSavedTextAreaKeepsItsTextAndItsOtherAttributes() throws Exception {
        TextAreaElement text = (TextAreaElement) SvgParser.parse("<svg><textArea x=\"1\" y=\"2\" width=\"50\""
                + " height=\"20\" begin=\"tag1.click\">hi</textArea></svg>").getElements().get(0);
        TextAreaElement again = (TextAreaElement) SvgParser.parse("<svg>" + text.toSvg() + "</svg>")
                .getElements().get(0);
        assertEquals("hi", again.getText());
        assertEquals("tag1.click", again.getAttributes().get("begin"));
    }

    @Test
    public void aCurveSavedWhereDecimalsTakeACommaReadsBackTheSame() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SvgPath path = (SvgPath) SvgParser.parse(
                    "<svg><path d=\"M0,0 C10,0 20,10 30,10\" style=\"stroke:#00ff00;stroke-width:3\"/></svg>")
                    .getElements().get(0);
            SvgPath again = (SvgPath) SvgParser.parse("<svg>" + path.toSvg() + "</svg>").getElements().get(0);
            CubicSegment curve = (CubicSegment) again.getSegments().get(1);
            assertEquals(30f, curve.getX1(), 0f);
            assertEquals(10f, curve.getX2(), 0f);
            assertEquals(3f, again.getStrokeWidth(), 0f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void tapOnATagFindsTheChildThatHandlesIt() throws Exception {
        SvgGroup tag = (SvgGroup) SvgParser.parse("<svg><g id=\"tag1\">"
                + "<rect x=\"0\" y=\"0\" width=\"10\" height=\"10\"/>"
                + "<audio begin=\"tag1.click\" xlink:href=\"a.m4a\"/></g></svg>").getElements().get(0);
        SvgElement.SvgEvent tap = new SvgElement.SvgEvent();
        tap.targetId = "tag1";
        assertTrue(tag.handleClick(tap));
        assertEquals(tag.getChildren().get(1), tap.target);

        SvgElement.SvgEvent other = new SvgElement.SvgEvent();
        other.targetId = "tag2";
        assertFalse(tag.handleClick(other));
    }

    @Test
    public void anElementAfterAClosedGroupIsNotInIt() throws Exception {
        SvgDocument doc = SvgParser.parse("<svg><g id=\"a\"><g id=\"b\"/><rect id=\"r1\"/></g>"
                + "<rect id=\"r2\"/></svg>");
        assertEquals(2, doc.getElements().size());
        assertEquals(2, ((SvgGroup) doc.getElements().get(0)).getChildren().size());
        assertEquals("r2", doc.getElements().get(1).getId());
    }

    @Test
    public void anImageIsMovedByItsTranslate() throws Exception {
        SvgImage image = (SvgImage) SvgParser.parse("<svg><image x=\"10\" y=\"20\" width=\"30\" height=\"40\""
                + " transform=\"translate(5.5, 6)\" xlink:href=\"a.png\"/></svg>").getElements().get(0);
        assertEquals(15.5f, image.getX(), 0f);
        assertEquals(26f, image.getY(), 0f);
    }

    @Test
    public void badNumbersAndUnknownTagsAreSkipped() throws Exception {
        SvgDocument doc = SvgParser.parse("<svg width=\"abc\"><foo/><circle cx=\"x\" r=\"4\"/>"
                + "<line x1=\"1\" y1=\"1\" x2=\"5\" y2=\"1\" style=\"stroke-opacity:oops;stroke-width:9\"/></svg>");
        assertEquals(0f, doc.getElements().get(0).getBounds().centerX(), 0f);
        SvgElement line = doc.getElements().get(1);
        // A style value that is not a number stops the style reading, so the width stays.
        assertEquals(2f, line.getStrokeWidth(), 0f);
        assertNull(line.getStroke());
        assertTrue(line.getAttributes().containsKey("x1"));
    }
}
