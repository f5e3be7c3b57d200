/*
 * Handles a dialog button click by calling onDismiss on the callback MXAlertDialog has registered
 * under the fragment's callbackId, when one is found, and then closing the fragment's dialog.
 */
package com.belrazo.binder.util;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final MXAlertDialog.AlertDialogFragment listener;

    NegativeClickListener(MXAlertDialog.AlertDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // A missing callback is skipped, but the dialog is still closed afterwards.
        if (null != MXAlertDialog.findCallback(listener.callbackId)) {
            MXAlertDialog.findCallback(listener.callbackId).onDismiss();
        }
        listener.closeDialog();
    }
}
