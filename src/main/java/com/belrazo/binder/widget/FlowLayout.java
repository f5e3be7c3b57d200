/*
 * Lays out children in rows that wrap left to right, and draws small markers for per-child spacing
 * and line breaks. onMeasure measures each child and writes its position into the child's
 * FlowLayoutParams (left, top). onLayout then places every child at those stored coordinates, so
 * it relies on a measure pass having run first. If the first child's width fits more than once
 * into the available width, the leftover width is spread evenly as the gap between columns.
 * Otherwise each child uses its own layout_horizontalSpacing or the layout-wide horizontalSpacing.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;

public class FlowLayout extends ViewGroup {

    /**
     * Layout-wide gaps in pixels from the horizontalSpacing and verticalSpacing attributes, 0 when
     * unset; horizontalSpacing applies only when a child's own spacing is negative.
     */
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Paint for the spacing and line-break markers drawn in drawChild.
     */
    private Paint linePaint;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return createDefaultParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createParams(attrs);
    }

    /**
     * ViewGroup calls this when checkLayoutParams rejects a child's params; only width and height
     * carry over, so breakLine stays false and horizontalSpacing stays 0.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return createParamsFrom(p);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        try {
            this.horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
            this.verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
        } finally {
            // The finally block recycles the TypedArray even if reading an attribute throws.
            a.recycle();
        }
        this.linePaint = new Paint();
        this.linePaint.setAntiAlias(true);
        this.linePaint.setColor(0xFFFF0000);
        this.linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // True whenever the width mode is EXACTLY or AT_MOST, so rows wrap only when a width limit
        // is given; with UNSPECIFIED every child stays on one row, breakLine included.
        final boolean widthUnspecified = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

        int width = 0;
        int height = getPaddingTop();

        int currentHeight = 0;
        int currentWidth = getPaddingLeft();
        boolean breakLine = false;

        final int count = getChildCount();
        int columnCount = 0;
        int xSpacing = 0;
        // The first child decides the column count: widthSize 1000, child width 300 and left
        // padding 20 give 3 columns and a gap of (1000 - 900 - 40) / 2 = 30 between all children;
        // a zero-width first child gives 0 columns.
        if (count > 0) {
            View child = getChildAt(0);
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cWidth = child.getMeasuredWidth();
            columnCount = cWidth > 0 ? widthSize / cWidth : 0;
            if (columnCount > 1) {
                xSpacing = (widthSize - (cWidth * columnCount) - this.getPaddingLeft() * 2) / (columnCount - 1);
            }
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();

            // With more than one column the even gap from above is kept; otherwise a child's
            // layout_horizontalSpacing of 0 or more wins over the layout-wide value, and -1 from
            // XML means unset.
            if (columnCount <= 1) {
                xSpacing = horizontalSpacing;
                if (lp.horizontalSpacing >= 0) {
                    xSpacing = lp.horizontalSpacing;
                }
            }

            // Starts a new row when the previous child asked for a break or this child would pass
            // widthSize; the finished row's width is recorded without its trailing gap.
            if (widthUnspecified && (breakLine || currentWidth + child.getMeasuredWidth() > widthSize)) {
                height += (verticalSpacing + currentHeight);
                currentHeight = 0;
                width = Math.max(width, currentWidth - xSpacing);
                currentWidth = getPaddingLeft();
            }

            // Stored for onLayout; positions include padding, since rows start at the left padding
            // and the height starts at the top padding.
            lp.left = currentWidth;
            lp.top = height;

            currentWidth += (child.getMeasuredWidth() + xSpacing);
            currentHeight = Math.max(currentHeight, child.getMeasuredHeight());
            // Read after this child is placed, so breakLine moves the next child to a new row, not
            // this one.
            breakLine = lp.breakLine;
        }

        // The last row's height and width are always counted.
        height = height + currentHeight;
        width = Math.max(width, currentWidth - xSpacing);

        width = width + getPaddingRight();
        height = height + getPaddingBottom();

        // resolveSize fits the wanted size to the spec: EXACTLY returns the spec size, AT_MOST
        // caps the size at it.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            // Uses the coordinates stored by onMeasure; the l, t, r, b bounds are not read.
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(),
                    lp.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first so the markers appear on top of it.
        boolean result = super.drawChild(canvas, child, drawingTime);

        FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
        // A bracket from the child's right edge across its own spacing, at half the child's
        // height: two 8-pixel ticks joined by a horizontal line.
        if (lp.horizontalSpacing > 0) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y - 4, x, y + 4, linePaint);
            canvas.drawLine(x, y, x + lp.horizontalSpacing, y, linePaint);
            canvas.drawLine(x + lp.horizontalSpacing, y - 4, x + lp.horizontalSpacing, y + 4, linePaint);
        }

        // An L-shaped hook of 6 pixels, down and to the right from the child's right edge, marks a
        // line break after this child.
        if (lp.breakLine) {
            float x = child.getRight();
            float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x, y + 6, linePaint);
            canvas.drawLine(x, y + 6, x + 6, y + 6, linePaint);
        }

        return result;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Any other params are converted through generateLayoutParams(ViewGroup.LayoutParams),
        // which lets onMeasure, onLayout and drawChild cast without checks.
        return p instanceof FlowLayoutParams;
    }

    protected FlowLayoutParams createDefaultParams() {
        return new FlowLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public FlowLayoutParams createParams(AttributeSet attrs) {
        return new FlowLayoutParams(getContext(), attrs);
    }

    protected FlowLayoutParams createParamsFrom(ViewGroup.LayoutParams p) {
        return new FlowLayoutParams(p.width, p.height);
    }


    /**
     * Per-child settings plus the position onMeasure computes; left and top are package-private,
     * so only this package writes them.
     */
    public static class FlowLayoutParams extends ViewGroup.LayoutParams {
        public int horizontalSpacing;
        public boolean breakLine;
        int left;
        int top;

        public FlowLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a =
                    context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);
            try {
                // Defaults to -1 so that onMeasure can tell an unset spacing from an explicit 0.
                this.horizontalSpacing =
                        a.getDimensionPixelSize(
                                R.styleable.FlowLayout_LayoutParams_layout_horizontalSpacing, -1);
                this.breakLine =
                        a.getBoolean(R.styleable.FlowLayout_LayoutParams_layout_breakLine,
                                false);

            } finally {
                a.recycle();
            }
        }

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
