/*
 * On any touch in the bottom area, readies the input panel and restores the saved background of
 * the last pressed button.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;

class ChatBottomTouchListener implements View.OnTouchListener {
    private final PUserChatingActivity activity;

    ChatBottomTouchListener(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.prepareInputPanel();
        activity.restoreBackground(activity.pressedButton, activity.pressedButtonBackground);
        // Returning false leaves the event unconsumed, so the touched view still handles it.
        return false;
    }
}
