/*
 * Widens a target view's touchable area by installing a TouchDelegate on delegateView, built from
 * the target's hit rectangle grown by the given margins.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

final class ExpandTouchAreaRunnable implements Runnable {
    final View target;
    final View delegateView;
    final int topExpansion;
    final int bottomExpansion;
    final int leftExpansion;
    final int rightExpansion;

    ExpandTouchAreaRunnable(View target, int topExpansion, int bottomExpansion, int leftExpansion,
                                   int rightExpansion, View delegateView) {
        this.target = target;
        this.topExpansion = topExpansion;
        this.bottomExpansion = bottomExpansion;
        this.leftExpansion = leftExpansion;
        this.rightExpansion = rightExpansion;
        this.delegateView = delegateView;
    }

    @Override
    public void run() {
        final Rect hitRect = new Rect();
        // getHitRect gives the target's bounds in its parent's coordinates and only after layout,
        // so delegateView should be that parent and run should happen once layout is done.
        target.getHitRect(hitRect);
        // Negative margins are clamped to zero, so the area only grows: a top of 40 with
        // topExpansion 20 becomes 20, with -5 it stays 40.
        hitRect.top -= Math.max(0, topExpansion);
        hitRect.bottom += Math.max(0, bottomExpansion);
        hitRect.left -= Math.max(0, leftExpansion);
        hitRect.right += Math.max(0, rightExpansion);
        TouchDelegate touchDelegate = new TouchDelegate(hitRect, target);
        delegateView.setTouchDelegate(touchDelegate);
    }
}
