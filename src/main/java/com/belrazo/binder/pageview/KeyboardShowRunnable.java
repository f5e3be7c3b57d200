/*
 * Shows the soft keyboard for a TagEditFragment's tag text field; TagEditFragment posts it from
 * onResume with a 500 ms delay.
 */
package com.belrazo.binder.pageview;

import com.belrazo.binder.util.ActivityUtils;

class KeyboardShowRunnable implements Runnable {
    final TagEditFragment fragment;

    KeyboardShowRunnable(TagEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ActivityUtils.showKeyboard(fragment.getActivity(), fragment.tagEditText);
    }
}
