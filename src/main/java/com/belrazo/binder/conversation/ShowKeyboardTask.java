package com.belrazo.binder.conversation;

import com.belrazo.binder.util.ActivityUtils;

/**
 * Focuses the input box and shows the keyboard for it.
 */
class ShowKeyboardTask implements Runnable {
    final ChatFragment fragment;

    ShowKeyboardTask(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Focus is requested before the keyboard is shown so that the keyboard goes to this box.
        this.fragment.inputEditText.requestFocus();
        ActivityUtils.showKeyboard(this.fragment.inputEditText.getContext(), this.fragment.inputEditText);
    }
}
