/*
 * Passes every touch on the member grid to the fragment's gesture detector, so a double tap flips
 * select-all; the detector's result decides whether the touch counts as consumed.
 */
package com.belrazo.binder.conversation;

import android.view.MotionEvent;
import android.view.View;

class GridTouchListener implements View.OnTouchListener {
    final MeetOptionFragment owner;

    GridTouchListener(MeetOptionFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return owner.gestureDetector.onTouchEvent(motionEvent);
    }
}
