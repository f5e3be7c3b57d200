/*
 * Animator listener that sets its view to GONE when an animation ends; ViewAnimUtils.slideView
 * attaches it so that a view slid away stops taking up layout space.
 */
package com.belrazo.binder.util;

import android.animation.Animator;
import android.view.View;

final class HideOnAnimationEnd implements Animator.AnimatorListener {

    final View view;

    HideOnAnimationEnd(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
