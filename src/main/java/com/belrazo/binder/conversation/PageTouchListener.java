/*
 * Passes every touch on the grid to the fragment's gesture detector, whose result decides whether
 * the touch is consumed.
 */
package com.belrazo.binder.conversation;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener implements View.OnTouchListener {
    final BoardPagesFragment fragment;

    PageTouchListener(BoardPagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return fragment.gestureDetector.onTouchEvent(event);
    }

}
