/*
 * Rectangle annotation that reuses LineShape's two-point model. endPoints holds two opposite
 * corners in any order, and every geometric step normalizes them with min and max. Its element is
 * a RectElement: onElementChanged turns x, y, width and height into corners, and moveHandle writes
 * the corners back as x, y, width, height and corner radii. Corners are rounded by cornerRadius,
 * which restoreProperties sets to twice the stroke width; it is capped to fit the rectangle when
 * the path or markup is built from points.
 */
package com.belrazo.binder.annotation;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.annotation.AnnotationMenu.MenuItem2;
import com.belrazo.binder.element.RectElement;
import com.belrazo.binder.element.SvgElement;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A rectangle stored as two opposite corners in endPoints, drawn with rounded corners.
 */
public class RectShape2 extends LineShape {
    public static final String	TAG3			= RectShape2.class.getSimpleName();

    /**
     * Stays 0 until restoreProperties runs, so until then corners drawn from points are square.
     */
    private float cornerRadius = 0.0f;

    @Override
    public ToolType getType() {
        return ToolType.Rect;
    }

    @Override
    public void restoreProperties(Hashtable<String, Object> props) {
        super.restoreProperties(props);

        // The cast selects the Integer overload, clearing the fill the superclass restored. The
        // radius follows the restored stroke width, so a width of 3 gives 6.
        this.setFill((Integer)null);

        cornerRadius = 2 * getStrokeWidth();

        dirty = false;
    }

    @Override
    public void onElementChanged(SvgElement svgElement) {
        // The superclass mirrors only SvgLine elements, so a RectElement's corners are set here:
        // x=10, y=20, width 30 and height 40 give (10,20) and (40,60). dirty is cleared for every
        // element, including null.
        super.onElementChanged(svgElement);

        if (svgElement != null && svgElement instanceof RectElement) {
            RectElement rectElement = (RectElement)svgElement;
            endPoints = new ArrayList<PointF>();
            endPoints.add(new PointF(rectElement.getX(), rectElement.getY()));
            endPoints.add(new PointF(rectElement.getX() + rectElement.getWidth(), rectElement.getY() + rectElement.getHeight()));
        }

        dirty = false;
    }

    @Override
    public void updatePath() {
        if (shapePath != null) {
            shapePath.reset();
        } else {
            shapePath = new Path();
        }

        if (element != null) {
            Path pp = element.getPath();
            if (pp == null || pp.isEmpty()) {
                element.buildPath();
            }
            shapePath = element.getPath();
        } else {
            shapePath.reset();

            if (endPoints.size() == 2) {
                RectF ret = new RectF(
                        Math.min(endPoints.get(0).x , endPoints.get(1).x), Math.min(endPoints.get(0).y , endPoints.get(1).y),
                        Math.max(endPoints.get(0).x , endPoints.get(1).x), Math.max(endPoints.get(0).y , endPoints.get(1).y));

                // The radius is capped at half the shorter side minus 1 and floored at 0. With
                // cornerRadius 20, a 100 by 30 rectangle gets 14, and one that is 1 wide gets 0.
                float radius = Math.min(ret.height(), ret.width());
                float xr = Math.min(cornerRadius, radius / 2.f - 1.f);
                if (xr <= 0.0f) {
                    xr = 0.0f;
                }
                shapePath.addRoundRect(ret, xr, xr, Path.Direction.CCW);
            }
        }
    }

    @Override
    public boolean hasOwnHandles() {
        return true;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public boolean onTouch(PointF location, long timestamp, View sender, boolean down) {
        boolean processed = true;

        // Same drawing rule as LineShape: the first corner stays and the second follows each
        // touch.
        if (getPaths().size() != 0) {
            processed = super.onTouch(location, timestamp, sender, down);
        } else {

            while (endPoints.size() >= 2) {
                endPoints.remove(1);
            }
            endPoints.add(new PointF(location.x, location.y));
            updatePath();

            if (listener != null) {
                listener.onEvent(this, getBounds(), true);
            }
        }

        return processed;
    }

    @Override
    public TouchHandle hitTestHandle(PointF location) {
        // Only the two stored corners have handles; touches near the other two corners fall
        // through to the inside test or to none.
        TouchHandle hitHandle = TouchHandle.TouchNoneEffectHandle;

        RectF pathRect = this.getBounds();
        pathRect.inset(-40, -40);

        if (!pathRect.contains(location.x, location.y)) {
            return hitHandle;
        }
        if (endPoints.size() != 2) {
            return hitHandle;
        }
        PointF pt0 = endPoints.get(0);
        PointF pt1 = endPoints.get(1);

        RectF handleRect0 = new RectF(pt0.x - 45, pt0.y - 45, pt0.x + 45, pt0.y + 45);
        RectF handleRect1 = new RectF(pt1.x - 45, pt1.y - 45, pt1.x + 45, pt1.y + 45);
        if (handleRect0.contains(location.x, location.y)) {
            pointIndex = 0;
            hitHandle = TouchHandle.TouchPointAdjustHandle;
        } else if (handleRect1.contains(location.x, location.y)) {
            pointIndex = 1;
            hitHandle = TouchHandle.TouchPointAdjustHandle;
        } else if (this.getBounds().contains(location.x, location.y)) {
            hitHandle = TouchHandle.TouchInsideHandle;
        } else {
            hitHandle = TouchHandle.TouchNoneEffectHandle;
        }

        return hitHandle;
    }

    @Override
    public void getPoints(ArrayList<PointF> points) {

        if (points == null) {
            return;
        }

        // Gives copies of the two stored corners only, not all four, so callers cannot move the
        // rectangle through them.
        points.clear();

        if (endPoints.size() != 2) {
            // should be 2 points for the rectangle
            return;
        }

        PointF pt0 = new PointF(endPoints.get(0).x, endPoints.get(0).y);
        PointF pt1 = new PointF(endPoints.get(1).x, endPoints.get(1).y);

        points.add(pt0);
        points.add(pt1);
    }

    @Override
    public void moveHandle(RectF refBound, float dx, float dy, TouchHandle touchHandle) {
        // The element must be a RectElement or the cast below throws. Corners may cross during a
        // drag, and the write-back normalizes them: moving corner 1 of (0,0),(100,50) by -150 in x
        // gives x=-50 and width 50. rx and ry receive cornerRadius without the cap that updatePath
        // applies.
        if (this.element == null) {
            return;
        }

        if (touchHandle == TouchHandle.TouchInsideHandle) {
            for (PointF pt : endPoints) {
                pt.x += dx;
                pt.y += dy;
            }
        } else if (touchHandle == TouchHandle.TouchPointAdjustHandle) {
            PointF ptAdjust = null;
            if (endPoints.size() == 2) {
                if (pointIndex == 0) {
                    ptAdjust = endPoints.get(0);
                } else {
                    ptAdjust = endPoints.get(1);
                }
            }

            if (ptAdjust != null) {
                ptAdjust.set(ptAdjust.x + dx, ptAdjust.y + dy);
            }
        } else {
            PointF ptAdjust = null;
            if (pointIndex == 0) {
                ptAdjust = endPoints.get(0);
            } else {
                ptAdjust = endPoints.get(1);
            }

            ptAdjust.x += dx;
            ptAdjust.y += dy;
        }

        if (this.element != null) {
            RectElement elem = (RectElement) this.element;
            RectF ret = new RectF(
                    Math.min(endPoints.get(0).x , endPoints.get(1).x), Math.min(endPoints.get(0).y , endPoints.get(1).y),
                    Math.max(endPoints.get(0).x , endPoints.get(1).x), Math.max(endPoints.get(0).y , endPoints.get(1).y));
            elem.setHeight(ret.height());
            elem.setWidth(ret.width());
            elem.setX(ret.left);
            elem.setY(ret.top);
            elem.setRx(cornerRadius);
            elem.setRy(cornerRadius);
            elem.buildPath();
        }

        updatePath();
    }

    @Override
    public boolean hasContent() {

        // With an element, any two corners count as content; without one, they must be at least 10
        // apart.
        boolean result = false;
        if (endPoints != null && endPoints.size() > 1) {
            PointF pt0 = endPoints.get(0);
            PointF pt1 = endPoints.get(1);

            if (element == null) {
                float distance = GeometryUtils.distance(pt0, pt1);
                if (distance >= 10) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toSvg() {
        // The element's markup is used when present. Otherwise a rect element needs exactly two
        // corners, and null is returned for any other count; values are rounded to whole numbers
        // and the radius uses the same cap as updatePath.
        String svgString = null;
        if (this.element != null) {
            svgString = this.element.toSvg();
        } else if (endPoints.size() == 2) {
            RectF ret = new RectF(
                    Math.min(endPoints.get(0).x , endPoints.get(1).x), Math.min(endPoints.get(0).y , endPoints.get(1).y),
                    Math.max(endPoints.get(0).x , endPoints.get(1).x), Math.max(endPoints.get(0).y , endPoints.get(1).y));

            StringBuffer svg = new StringBuffer();
            svg.append("<rect");
            svg.append(" ");

            // Add x, y
            String x1 = String.format("x=\"%.0f\" y=\"%.0f\" ", ret.left, ret.top);
            svg.append(x1);

            // Add rx, ry
            float radius = Math.min(ret.height(), ret.width());
            float xr = Math.min(cornerRadius, radius / 2.f - 1.f);
            if (xr <= 0.0f) {
                xr = 0.0f;
            }
            String rx = String.format("rx=\"%.0f\" ry=\"%.0f\" ", xr, xr);
            svg.append(rx);

            // Add width, height
            String wh = String.format("width=\"%.0f\" height=\"%.0f\" ", ret.width(), ret.height());
            svg.append(wh);

            String style = getSvgStyle();
            svg.append(style);

            svg.append(" />");

            svgString = svg.toString();
        }

        return svgString;
    }

    @Override
    public ArrayList<MenuItem2> getMenuItems() {

        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

        // Done and Delete are offered only while hasContent holds.
        if (this.hasContent()) {
            menuItems.add(MenuItem2.MenuItemDone);
            menuItems.add(MenuItem2.MenuItemDelete);
        }

        return menuItems;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();

        boolean selected = (getTouchPhase() != TouchPhase.TouchNonePhase);

        if (shapePath == null) {
            this.updatePath();
        }

        if (shapePath != null) {
            Paint paint = createStrokePaint();

            if (selected && element != null) {
                // cycle the dash pattern on each redraw while selected
                int dashPhase = element.dashPhase;
                element.dashPhase++;
                DashPathEffect pe = null;
                if ((dashPhase % 3) == 0) {
                    pe = new DashPathEffect(new float[]{4, 8, 4}, 1);
                } else if ((dashPhase % 3) == 1) {
                    pe = new DashPathEffect(new float[]{8, 4, 8}, 1);
                }
                if ((dashPhase % 3) == 2) {
                    pe = new DashPathEffect(new float[]{4, 8, 4}, 1);
                }
                paint.setPathEffect(pe);
            }

            if (paint != null) {
                canvas.drawPath(shapePath, paint);
            }
            // The fill goes over the stroke, so where createFillPaint returns a paint it covers
            // the stroke's inner half.
            Paint fillPaint = createFillPaint();
            if (fillPaint != null) {
                canvas.drawPath(shapePath, fillPaint);
            }
        }

        // Handles are drawn last, on top of the rectangle, while the touch phase is not none.
        if (getTouchPhase() != TouchPhase.TouchNonePhase) {
            drawHandles(canvas);
        }

        canvas.restore();
    }
}
