/*
 * Cancel handler for the topic editor dialog. It hides the soft keyboard for the edit text and
 * does not call the topic callback.
 */
package com.belrazo.binder.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.util.ActivityUtils;

class TopicCancelListener implements DialogInterface.OnClickListener {

    final TopicEditDialog dialog;
    final EditText editText;

    TopicCancelListener(TopicEditDialog owner, EditText et) {
        dialog = owner;
        editText = et;
    }

    public void onClick(DialogInterface d, int btnid) {
        ActivityUtils.hideKeyboard(dialog.getActivity(), editText);
    }
}
