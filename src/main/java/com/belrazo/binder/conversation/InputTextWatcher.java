package com.belrazo.binder.conversation;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * A {@link TextWatcher} implementation to hide or show buttons based on the state of input
 * EditText widget.
 *
 */
class InputTextWatcher implements TextWatcher {
    final ChatFragment fragment;

    InputTextWatcher(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // True when there is text: then Send is shown and the voice toggle hidden.
        boolean hasInput = !TextUtils.isEmpty(charSequence);
        if (this.fragment.sendButton != null) {
            this.fragment.sendButton.setVisibility(hasInput ? View.VISIBLE : View.GONE);
        }
        if (this.fragment.voiceToggleButton != null) {
            this.fragment.voiceToggleButton.setVisibility(hasInput ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
