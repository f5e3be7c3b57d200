package com.belrazo.binder.task;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the new-task send button only while the task input holds more than blanks.
 */
class SearchInputWatcher implements TextWatcher {
    final TaskListFragment fragment;

    SearchInputWatcher(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.sendButton != null) {
            fragment.sendButton.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
