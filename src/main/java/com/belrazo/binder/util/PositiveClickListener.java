/*
 * Handles a dialog button click by calling onDismiss on the callback MXAlertDialog has registered
 * under the fragment's callbackId, when one is found, and then closing the fragment's dialog.
 */
package com.belrazo.binder.util;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final MXAlertDialog.AlertDialogFragment listener;

    PositiveClickListener(MXAlertDialog.AlertDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The same dismiss path as the negative button: onDismiss runs only if a callback exists,
        // and the dialog closes either way.
        if (null != MXAlertDialog.findCallback(listener.callbackId)) {
            MXAlertDialog.findCallback(listener.callbackId).onDismiss();
        }
        listener.closeDialog();
    }
}
