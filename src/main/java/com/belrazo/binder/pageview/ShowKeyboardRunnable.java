/*
 * Shows the soft keyboard on a BubbleEditFragment's text field when run; onResume posts it with a
 * 500 ms delay.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.util.ActivityUtils;

class ShowKeyboardRunnable implements Runnable {
    final BubbleEditFragment fragment;

    ShowKeyboardRunnable(BubbleEditFragment parent) {
        this.fragment = parent;
    }

    @Override
    public void run() {
        ActivityUtils.showKeyboard(fragment.getActivity(), fragment.bubbleTextEdit);
    }
}
