/*
 * Only send actions are handled. The keyboard is hidden first, then non-empty text is cleared from
 * the field and handed to the owner's listener if one is set.
 */
package com.belrazo.binder.pageview;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.UiUtils;

/**
 * Posts the typed comment when the editor reports a send action, reading and clearing the
 * owner's edit field.
 */
class CommentEditorActionListener implements TextView.OnEditorActionListener {
    final CommentsFragment owner;

    CommentEditorActionListener(CommentsFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;

        if (ActivityUtils.isSendAction(actionId, event)) {
            // hide the soft keyboard
            UiUtils.hideKeyboard(v.getContext(), v);

            Editable msg = owner.commentEditText.getText();

            if (!TextUtils.isEmpty(msg.toString())) {
                owner.commentEditText.setText("");

                if(owner.listener != null) {
                    owner.listener.onCommentPosted(msg.toString());
                }
            }

            // Returns true for every send action, even with empty text, so the editor skips its
            // default handling; other actions return false.
            handled = true;
        }

        return handled;
    }
}
