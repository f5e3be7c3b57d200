/*
 * On touch, hides the keyboard, closes the input panels if the bottom layout is visible, refreshes
 * the send button and highlights the touched view. Returning false lets the view keep handling the
 * event.
 */
package com.talletia.moa.activity;

import android.view.MotionEvent;
import android.view.View;

import com.talletia.moa.util.BaseUtil;

class ChatTouchListener2 implements View.OnTouchListener {
    private final PUserChatingActivity activity;

    ChatTouchListener2(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        BaseUtil.hideKeyboard(activity, v);
        if (activity.chatBottomLayout.getVisibility() == View.VISIBLE)
            activity.hideInputPanels();
        activity.updateSendButton();
        activity.highlightPressedButton(v);
        return false;
    }
}
