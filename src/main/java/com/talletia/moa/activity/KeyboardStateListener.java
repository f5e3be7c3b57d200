/*
 * Compares the root view height with the chat layout height on each global layout. A gap over 100
 * pixels gives the input and the bottom bar their pressed backgrounds; otherwise the input returns
 * to its normal background. It matches KeyboardLayoutListener without the redraw request.
 */
package com.talletia.moa.activity;

import android.view.ViewTreeObserver;

import com.talletia.moa.R;

class KeyboardStateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final PUserChatingActivity activity;

    KeyboardStateListener(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (activity.chatLayout.getRootView().getHeight() - activity.chatLayout.getHeight() > 100) {
            activity.inputEditText.setBackgroundResource(R.drawable.bg_edittext_pressed);
            activity.findViewById(R.id.ll_option_bottom).setBackgroundResource(R.drawable.bg_chatting_bottom);
        } else {
            // Example: a root of 1280 and a layout of 1250 give 30, so only the input is reset.
            activity.inputEditText.setBackgroundResource(R.drawable.bg_edittext);
        }
    }
}
