package com.belrazo.binder.util;

import android.content.DialogInterface;

/**
 * Confirm button of the confirm dialog: the callback's onConfirm, then the dialog closes.
 */
class PositiveClickListener2 implements DialogInterface.OnClickListener {
    final MXAlertDialog.AlertDialogFragment listener;

    PositiveClickListener2(MXAlertDialog.AlertDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        MXAlertDialog.Callback cb = MXAlertDialog.findCallback(listener.callbackId);
        if (cb instanceof MXAlertDialog.PositiveCallback) {
            ((MXAlertDialog.PositiveCallback) cb).onConfirm();
        }
        listener.closeDialog();
    }
}
