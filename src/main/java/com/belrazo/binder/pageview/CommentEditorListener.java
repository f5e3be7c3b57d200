/*
 * Submits the comment edit through CommentListAdapter.submitEdit when the IME reports Done or an
 * Enter key event arrives, and consumes it. Any other action returns false, so default handling
 * continues.
 */
package com.belrazo.binder.pageview;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class CommentEditorListener implements TextView.OnEditorActionListener {
    final CommentListAdapter adapter;

    CommentEditorListener(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
            adapter.submitEdit(v);
            return true;
        }
        return false;
    }
}
