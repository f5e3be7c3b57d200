package com.belrazo.binder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that lets its content be pulled past the ends a little and springs back.
 */
public class BounceGridView extends GridView {
    private static final int MAX_OVERSCROLL_DP = 60;
    private final int maxOverscroll;

    public BounceGridView(Context context) {
        this(context, null);
    }

    public BounceGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOverscroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
                maxOverscroll, isTouchEvent);
    }
}
