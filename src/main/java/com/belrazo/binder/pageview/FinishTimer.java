/*
 * A countdown timer that calls onCountdownFinished on its PageViewFragment2 when the countdown
 * ends, before the base class's own finish handling.
 */
package com.belrazo.binder.pageview;

import android.content.Context;

import com.belrazo.binder.widget.CountdownProgressTimer;

class FinishTimer extends CountdownProgressTimer {
    final PageViewFragment2 fragment;

    FinishTimer(PageViewFragment2 fragment, Context context, long millisInFuture, long countDownInterval) {
        super(context, millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.onCountdownFinished();
        super.onFinish();
    }
}
