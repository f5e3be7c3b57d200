package com.belrazo.binder.task;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the comment send button only while the input holds more than blanks.
 */
class CommentTextWatcher implements TextWatcher {
    final CommentsFragment fragment;
    final Button sendButton;

    CommentTextWatcher(CommentsFragment fragment, Button sendButton) {
        this.fragment = fragment;
        this.sendButton = sendButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        sendButton.setEnabled(s.toString().trim().length() > 0);
    }
}
