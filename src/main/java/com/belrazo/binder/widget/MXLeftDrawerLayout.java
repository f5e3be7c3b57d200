/*
 * A frame that uses a ViewDragHelper, driven by DrawerDragCallback, to track drags that start at
 * its left edge. Every event is fed to the helper. The layout intercepts once the helper reports
 * the left edge touched, and from then on it consumes the gesture's touch events. dragActive and
 * edgeTouchActive are reset at the start and end of gestures.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MXLeftDrawerLayout extends FrameLayout {
    private final ViewDragHelper.Callback dragCallback;
    private final ViewDragHelper dragHelper;
    private final int edgeSize;
    private boolean dragActive;
    private boolean edgeTouchActive;

    public MXLeftDrawerLayout(Context context) {
        this(context, null);
    }

    public MXLeftDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dragCallback = new DrawerDragCallback(this, context);
        this.dragHelper = ViewDragHelper.create(this, 1.0F, this.dragCallback);
        // Edge flag 1 is ViewDragHelper.EDGE_LEFT, the same edge tested by isEdgeTouched in
        // onInterceptTouchEvent.
        this.dragHelper.setEdgeTrackingEnabled(1);
        float dm = this.getResources().getDisplayMetrics().density;
        // 64 dp rounded to pixels; at density 2 this is (int)128.5 = 128.
        this.edgeSize = (int) (64.0F * dm + 0.5F);
        // Flings slower than 400 dp per second (800 px per second at density 2) are not treated as
        // flings by the helper.
        this.dragHelper.setMinVelocity(dm * 400.0F);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // Called on every event to keep the helper's tracking state current. Its return value is
        // ignored, and the edge test below decides interception instead.
        this.dragHelper.shouldInterceptTouchEvent(ev);
        switch (action){
            case MotionEvent.ACTION_DOWN://0x00000000
            {
                this.dragActive = false;
                break;
            }

            case MotionEvent.ACTION_UP://0x00000001
            case MotionEvent.ACTION_CANCEL://0x00000003
            {
                this.dragActive = false;
                this.edgeTouchActive = false;
                break;
            }
        }

        return this.dragHelper.isEdgeTouched(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.dragHelper.processTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN://0x00000000
            {
                this.dragActive = false;
                this.edgeTouchActive = false;
                break;
            }

            case MotionEvent.ACTION_UP://0x00000001
            {
                event.getX();
                event.getY();
                this.dragActive = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL://0x00000003
            {
                this.dragActive = false;
                this.edgeTouchActive = false;
                break;
            }
        }

        // Always returns true, so once a gesture reaches this view, it receives all of that
        // gesture's later events.
        return true;
    }
}
