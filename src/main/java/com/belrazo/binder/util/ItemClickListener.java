package com.belrazo.binder.util;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item of the list dialog: the callback gets the string resource id of the chosen item, the
 * orientation is free again and the dialog closes.
 */
class ItemClickListener implements DialogInterface.OnClickListener {
    final MXAlertDialog.AlertDialogFragment listener;
    final ArrayList<Integer> items;

    ItemClickListener(MXAlertDialog.AlertDialogFragment listener, ArrayList<Integer> items) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MXAlertDialog.Callback cb = MXAlertDialog.findCallback(listener.callbackId);
        if (cb instanceof MXAlertDialog.ItemCallback && which >= 0 && which < items.size()) {
            ((MXAlertDialog.ItemCallback) cb).onItemSelected(items.get(which));
        }
        UiUtils.lockOrientation(false, listener.getActivity());
        listener.closeDialog();
    }
}
