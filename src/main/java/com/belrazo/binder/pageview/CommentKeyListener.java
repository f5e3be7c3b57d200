package com.belrazo.binder.pageview;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter submits the edit and consumes the key; other keys pass through. Key down and key up both
 * submit.
 */
class CommentKeyListener implements View.OnKeyListener {
    final CommentListAdapter adapter;

    CommentKeyListener(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            adapter.submitEdit(v);
            return true;
        }
        return false;
    }
}
