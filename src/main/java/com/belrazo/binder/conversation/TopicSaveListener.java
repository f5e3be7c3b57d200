/*
 * Done handler for the topic editor. It passes the edited text to the dialog's callback, if one is
 * set, and then hides the keyboard.
 */
package com.belrazo.binder.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.util.ActivityUtils;

class TopicSaveListener implements DialogInterface.OnClickListener {

    final TopicEditDialog dialog;
    final EditText editText;

    TopicSaveListener(TopicEditDialog owner, EditText et) {
        dialog = owner;
        editText = et;
    }

    public void onClick(DialogInterface d, int btnid) {
        if (dialog.callback != null) {
            // The text is passed on unchecked, so an empty string reaches the callback as well.
            dialog.callback.onTopicChanged(editText.getText().toString());
        }
        ActivityUtils.hideKeyboard(dialog.getActivity(), editText);
    }
}
