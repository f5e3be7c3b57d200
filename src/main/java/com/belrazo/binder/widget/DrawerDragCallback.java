package com.belrazo.binder.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

/**
 * Lets a drag from the left edge pull the drawer's first child sideways, from 0 to its width.
 */
class DrawerDragCallback extends ViewDragHelper.Callback {
    final MXLeftDrawerLayout layout;
    final Context context;

    DrawerDragCallback(MXLeftDrawerLayout layout, Context context) {
        this.layout = layout;
        this.context = context;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return false;
    }

    @Override
    public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        // nothing is captured: the edge drag only marks the touch as the drawer's
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        return child.getWidth();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        return Math.max(0, Math.min(left, child.getWidth()));
    }
}
