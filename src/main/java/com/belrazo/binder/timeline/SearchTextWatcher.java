/*
 * Forwards every edit of the search field to onSearchTextChanged, which stores the text in the
 * adapter and reruns its filter; the before and after callbacks do nothing.
 */
package com.belrazo.binder.timeline;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final TimelineFragment fragment;

    SearchTextWatcher(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    public void afterTextChanged(Editable editable) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.fragment.onSearchTextChanged(s);
    }
}
