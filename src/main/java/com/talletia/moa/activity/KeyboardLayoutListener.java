/*
 * Restyles the chat input on each layout pass. When the root view is more than 100 pixels taller
 * than the chat layout, the input and the bottom bar get their pressed backgrounds; otherwise only
 * the input gets its normal one.
 */
package com.talletia.moa.activity;

import android.view.ViewTreeObserver;

import com.talletia.moa.R;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PUserChatingActivity activity;

    KeyboardLayoutListener(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Asks the bottom option bar to redraw before its background may change.
        activity.findViewById(R.id.ll_option_bottom).postInvalidate();
        // Example: a 1920-pixel root around a 1000-pixel chat layout gives 920, which is over 100,
        // so the pressed styles apply.
        if (activity.chatLayout.getRootView().getHeight() - activity.chatLayout.getHeight() > 100) {
            activity.inputEditText.setBackgroundResource(R.drawable.bg_edittext_pressed);
            activity.findViewById(R.id.ll_option_bottom).setBackgroundResource(R.drawable.bg_chatting_bottom);
        } else {
            // The bottom bar keeps whatever background it last had.
            activity.inputEditText.setBackgroundResource(R.drawable.bg_edittext);
        }
    }
}
