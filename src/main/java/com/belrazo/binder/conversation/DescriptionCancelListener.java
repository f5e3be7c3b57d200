/*
 * Cancel handler for the description editor dialog. It only hides the soft keyboard for the edit
 * text and leaves the description unchanged.
 */
package com.belrazo.binder.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.belrazo.binder.util.ActivityUtils;

class DescriptionCancelListener implements DialogInterface.OnClickListener {

    final DescriptionEditDialog dialog;
    final EditText editText;

    DescriptionCancelListener(DescriptionEditDialog owner, EditText et) {
        dialog = owner;
        editText = et;
    }

    public void onClick(DialogInterface d, int btnid) {
        ActivityUtils.hideKeyboard(dialog.getActivity(), editText);
    }
}
