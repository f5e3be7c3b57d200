/*
 * Draws a single icon inside an absolute layout at a stored position and a scaled size. The base
 * size comes from setIconSize or from the drawable in setIconResId. onMeasure multiplies that size
 * by the scale and forces the result on the ImageView. onLayout then places the icon at the stored
 * position, after a TextAnnotationView parent, if there is one, has adjusted a copy of that point.
 * The icon stays hidden until a position is set, and setIconSize, setScale and setIconPosition
 * request a new layout.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.belrazo.binder.util.Size;

public class MovableIconView extends AbsoluteLayout {
    protected ImageView iconView;
    private final String logTag = MovableIconView.class.getSimpleName();

    //The scale value of the image.
    private float scale = 1.0f;

    //The position of the image.
    private Point position = new Point(0, 0);

    //Temp point object, prevent create object in layout.
    private Point tempPoint = new Point(0, 0);

    //The original size of the image.
    private Size originalIconSize = new Size();

    public MovableIconView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        iconView = new ImageView(super.getContext());
        addView(iconView);
        iconView.setVisibility(View.GONE);
    }

    /**
     * Returns the stored Size itself, so changes a caller makes to it apply at the next measure.
     */
    public Size getOriginalIconSize() {
        return originalIconSize;
    }

    /**
     * Only a real change to the stored size triggers a relayout; equal values leave the view
     * untouched.
     */
    public void setIconSize(int iconwidth, int iconheight) {
        if (iconView != null) {
            boolean bchanged = false;
            if (originalIconSize.width != iconwidth) {
                bchanged = true;
                originalIconSize.width = iconwidth;
            }

            if (originalIconSize.height != iconheight) {
                bchanged = true;
                originalIconSize.height = iconheight;
            }

            if (bchanged) {
                iconView.requestLayout();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (iconView != null) {
            // Casting truncates: a 41 by 30 icon at scale 1.5 is measured as 61 by 45.
            int calculateWidth = (int) (originalIconSize.width * scale);
            int calculateHeight = (int) (originalIconSize.height * scale);

            int widthMeasureSpec2 = MeasureSpec.makeMeasureSpec(calculateWidth, MeasureSpec.EXACTLY);
            int heightMeasureSpec2 = MeasureSpec.makeMeasureSpec(calculateHeight, MeasureSpec.EXACTLY);

            iconView.measure(widthMeasureSpec2, heightMeasureSpec2);
        }
    }

    public void setIconResId(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
            Drawable drawable = iconView.getDrawable();

            // A drawable's intrinsic size replaces any size given earlier through setIconSize;
            // with no drawable the old size is kept.
            if (drawable != null) {//Update the original size of the image.
                originalIconSize.width = drawable.getIntrinsicWidth();
                originalIconSize.height = drawable.getIntrinsicHeight();
            }
        }
    }

    /**
     * The scale takes effect in onMeasure and changes only the size; onLayout uses the stored
     * position unscaled.
     */
    public void setScale(float newScale) {
        scale = newScale;
        if (iconView != null) {
            iconView.requestLayout();
        }
    }

    public void setIconPosition(int x, int y) {
        position.x = x;
        position.y = y;
        if (iconView != null) {
            // Setting a position is what first shows the icon; hideIcon hides it again without
            // clearing the position.
            if (iconView.getVisibility() != View.VISIBLE) {
                iconView.setVisibility(View.VISIBLE);
            }
            iconView.requestLayout();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                         int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int measuredWidth = iconView.getMeasuredWidth();
        int measuredHeight = iconView.getMeasuredHeight();
        // The parent adjusts a copy, so its change lasts only for this layout pass and the stored
        // position stays as set; reusing tempPoint avoids allocating during layout.
        tempPoint.set(position.x, position.y);
        adjustForParent(tempPoint);
        int xOffset = tempPoint.x;
        int yOffset = tempPoint.y;
        iconView.layout(xOffset, yOffset,
                xOffset + measuredWidth,
                yOffset + measuredHeight);
    }

    /**
     * Only a TextAnnotationView parent may change the point; with any other parent it is left as
     * given.
     */
    void adjustForParent(Point tempPoint) {
        ViewParent parent = super.getParent();
        if (parent instanceof TextAnnotationView) {
            TextAnnotationView tvParent = (TextAnnotationView) parent;
            tvParent.notifyParentPoint(tempPoint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public Point getPosition() {
        return position;
    }

    public void hideIcon() {
        iconView.setVisibility(View.GONE);
    }

    /**
     * Passes the unchanged position to setIconPosition, which shows the icon again if hideIcon hid
     * it and requests a new layout.
     */
    public void refreshPosition() {
        //Re-calculate the position of the image.
        setIconPosition(position.x, position.y);
    }

    public ImageView getMovableView() {
        return iconView;
    }
}
