package com.belrazo.binder.pageview;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter submits the edit and consumes the key; other keys pass through. Only key up submits; key
 * down is consumed without submitting.
 */
class CommentKeyListener implements View.OnKeyListener {
    final CommentListAdapter adapter;

    CommentKeyListener(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                adapter.submitEdit(v);
            }
            return true;
        }
        return false;
    }
}
