package com.belrazo.binder.conversation;

import android.view.View;

import com.belrazo.binder.util.ActivityUtils;

/**
 * A {@link View.OnLongClickListener} implementation that brings up the keyboard for the input box
 * on long click.
 *
 */
class InputLongClickListener implements View.OnLongClickListener {
    final ChatFragment fragment;

    InputLongClickListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns false, so the click is not marked consumed.
        ActivityUtils.showKeyboard(this.fragment.inputEditText.getContext(), this.fragment.inputEditText);
        return false;
    }
}
