package com.belrazo.binder.category;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the topic label over the topic field only while the field holds text, as its hint shows
 * otherwise.
 */
class BlockFriendsAdapter implements TextWatcher {
    final CreateBinderFragment fragment;
    final TextView label;

    BlockFriendsAdapter(CreateBinderFragment fragment, TextView label) {
        this.fragment = fragment;
        this.label = label;
        label.setVisibility(View.INVISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        label.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }
}
