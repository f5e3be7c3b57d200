/*
 * Slides a view vertically with a 400 ms translation and sets its visibility. A view being hidden
 * disappears at once when the offset is zero; otherwise the listener sets it GONE when the slide
 * ends. A view being shown becomes visible at once and then slides to the offset.
 */
package com.belrazo.binder.util;

import android.animation.Animator;
import android.view.View;

public class ViewAnimUtils {

    public static void slideView(View view, int toYDelta, int toVisibility){
        slideViewWithListener(view, toYDelta, toVisibility, new HideOnAnimationEnd(view));
    }

    public static void slideViewWithListener(View view, int toYDelta, int toVisibility,
        Animator.AnimatorListener listener) {
        if(view != null) {
            if(toVisibility == View.GONE) {
                if(toYDelta == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.animate().translationY(toYDelta).setDuration(400);
                    // The animation starts on a later frame, so a listener attached right after
                    // the call still receives the end callback.
                    view.animate().setListener(listener);
                }
            } else {
                view.animate().translationY(toYDelta).setDuration(400);
                // Null clears any hide listener left from an earlier call; the view's animator
                // keeps the last listener set, which would otherwise make this show end in GONE.
                view.animate().setListener(null);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
