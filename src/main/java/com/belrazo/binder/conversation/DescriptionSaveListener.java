/*
 * Done handler for the description editor. It sends the edited text to the dialog's description
 * handler, if one is set, and then hides the keyboard.
 */
package com.belrazo.binder.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.util.ActivityUtils;

class DescriptionSaveListener implements DialogInterface.OnClickListener {

    final DescriptionEditDialog dialog;
    final EditText editText;

    DescriptionSaveListener(DescriptionEditDialog owner, EditText et) {
        dialog = owner;
        editText = et;
    }

    public void onClick(DialogInterface d, int btnid) {
        if (dialog.descriptionHandler != null) {
            dialog.descriptionHandler.updateBoardDescription(editText.getText().toString());
        }
        // The keyboard is hidden whether or not a handler received the text.
        ActivityUtils.hideKeyboard(dialog.getActivity(), editText);
    }
}
