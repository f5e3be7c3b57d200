package com.belrazo.binder.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.element.LineSegment;
import com.belrazo.binder.element.MoveSegment;
import com.belrazo.binder.element.QuadraticSegment;
import com.belrazo.binder.element.SvgLine;
import com.belrazo.binder.element.SvgPath;
import com.vector.svg.parser.SvgParser;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnnotationManagerTest {

    private final AnnotationManager am = AnnotationManager.getInstance();
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        am.setCurrent(null);
        DrawingSettings.getInstance().resetDefaults();
    }

    @Test
    public void freehandStrokeIsSavedAsAnSvgPath() throws Exception {
        DrawingSettings settings = DrawingSettings.getInstance();
        settings.setShapeType(ToolType.Points);
        settings.setStrokeColor(Color.RED);
        settings.setStrokeWidth(6);
        am.setCurrent(null);

        assertTrue(am.onTouchDown(new PointF(10, 10), null));
        am.onTouchMove(new PointF(20, 10), null);
        am.onTouchMove(new PointF(30, 20), null);
        am.onTouchMove(new PointF(40, 40), null);
        am.onTouchUp(new PointF(50, 50), null);

        Annotation stroke = am.getCurrent();
        assertEquals(ToolType.Points, stroke.getType());
        SvgPath path = (SvgPath) SvgParser.parse("<svg>" + stroke.toSvg() + "</svg>").getElements().get(0);
        MoveSegment start = (MoveSegment) path.getSegments().get(0);
        assertEquals(10f, start.getX(), 0f);
        assertEquals(10f, start.getY(), 0f);
        assertEquals(5, path.getSegments().size());
        assertEquals(Integer.valueOf(Color.RED), path.getStroke());
        assertEquals(6f, path.getStrokeWidth(), 0f);
    }

    @Test
    public void aLineSavedOnACommaDecimalDeviceKeepsADotInItsOpacity() {
        Locale.setDefault(Locale.GERMANY);
        DrawingSettings.getInstance().setShapeType(ToolType.Line);
        am.setCurrent(null);
        assertTrue(am.onTouchDown(new PointF(10, 10), null));
        am.onTouchMove(new PointF(60, 10), null);
        am.onTouchUp(new PointF(100, 10), null);
        assertTrue(am.getCurrent().toSvg().contains("stroke-opacity:1.000;"));
    }

    @Test
    public void noToolTakesNoTouch() {
        DrawingSettings.getInstance().setShapeType(ToolType.None);
        am.setCurrent(null);
        assertFalse(am.onTouchDown(new PointF(10, 10), null));
        assertEquals(null, am.getCurrent());
    }

    @Test
    public void draggingASelectedLineMovesIt() {
        SvgLine line = new SvgLine();
        line.setStyleString("stroke:#000000");
        line.setX1(0);
        line.setY1(0);
        line.setX2(100);
        line.setY2(0);
        line.refresh();
        am.setCurrent(null);

        assertTrue(am.convertElement(line));
        Annotation selected = am.getCurrent();
        assertTrue(selected instanceof LineShape);

        // Without a host view the end points cannot be dragged, only the whole line.
        assertFalse(selected.onTouch(new PointF(2, 0), 0, null, false));
        assertTrue(selected.onTouch(new PointF(50, 0), 0, null, false));
        assertTrue(selected.onTouch(new PointF(60, 10), 0, null, false));
        selected.onTouch(new PointF(60, 10), 0, null, true);

        assertEquals(10f, line.getX1(), 0f);
        assertEquals(10f, line.getY1(), 0f);
        assertEquals(110f, line.getX2(), 0f);
        assertEquals(10f, line.getY2(), 0f);
        assertEquals(Annotation.TouchPhase.TouchWaitingPhase, selected.getTouchPhase());
    }

    @Test
    public void anArrowSavedOnAGermanPhoneAndReloadedKeepsItsStartAndWidth() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        DrawingSettings.getInstance().setShapeType(ToolType.ArrowLine);
        am.setCurrent(null);
        assertTrue(am.onTouchDown(new PointF(100, 100), null));
        am.onTouchMove(new PointF(200, 150), null);
        am.onTouchUp(new PointF(300, 200), null);
        ArrowLineAnnotation drawn = (ArrowLineAnnotation) am.getCurrent();

        // a page reloaded from its saved SVG rebuilds the arrow from the path, whose numbers are whole
        SvgPath saved = (SvgPath) SvgParser.parse("<svg>" + drawn.toSvg() + "</svg>").getElements().get(0);
        assertEquals(drawn.getStrokeWidth(), saved.getStrokeWidth(), 0f);
        ArrowLineAnnotation reloaded = new ArrowLineAnnotation();
        reloaded.onElementChanged(saved);
        assertEquals(drawn.points.get(0).x, reloaded.points.get(0).x, 1.5f);
        assertEquals(drawn.points.get(0).y, reloaded.points.get(0).y, 1.5f);
    }

    @Test
    public void draggingASelectedCurveMovesItWhole() throws Exception {
        SvgPath path = (SvgPath) SvgParser.parse(
                "<svg><path d=\"M0,0 Q50,40 100,0\" style=\"stroke:#000000\"/></svg>").getElements().get(0);
        am.setCurrent(null);

        assertTrue(am.convertElement(path));
        Annotation selected = am.getCurrent();
        assertTrue(selected.onTouch(new PointF(50, 10), 0, null, false));
        assertTrue(selected.onTouch(new PointF(60, 20), 0, null, false));
        selected.onTouch(new PointF(60, 20), 0, null, true);

        QuadraticSegment curve = (QuadraticSegment) path.getSegments().get(1);
        assertEquals(110f, curve.getX1(), 0f);
        assertEquals(60f, curve.getX2(), 0f);
        assertEquals(50f, curve.getY2(), 0f);
    }

    @Test
    public void draggingTheLowerLeftHandleOfASelectedPathWidensItToTheLeft() throws Exception {
        SvgPath path = (SvgPath) SvgParser.parse(
                "<svg><path d=\"M0,0 L100,0 L100,100\" style=\"stroke:#000000\"/></svg>").getElements().get(0);
        am.setCurrent(null);

        assertTrue(am.convertElement(path));
        Annotation selected = am.getCurrent();
        // The selection box reaches 45 past the path's stroked bounds, so its lower-left corner is
        // at (-47, 147) and it is 194 wide.
        assertTrue(selected.onTouch(new PointF(-47, 147), 0, null, false));
        assertTrue(selected.onTouch(new PointF(-57, 147), 0, null, false));
        selected.onTouch(new PointF(-57, 147), 0, null, true);

        // Points move by how near they sit to the left edge; the right side stays nearly in place.
        MoveSegment start = (MoveSegment) path.getSegments().get(0);
        assertEquals(-10f * 147f / 194f, start.getX(), 0.01f);
        LineSegment corner = (LineSegment) path.getSegments().get(2);
        assertEquals(100f - 10f * 47f / 194f, corner.getX(), 0.01f);
        assertEquals(100f, corner.getY(), 0.01f);
    }
}
