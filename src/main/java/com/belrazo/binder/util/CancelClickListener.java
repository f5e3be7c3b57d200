package com.belrazo.binder.util;

import android.content.DialogInterface;

/**
 * Cancel button of the list dialog: the callback hears the dismissal, the orientation is free
 * again and the dialog closes.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final MXAlertDialog.AlertDialogFragment listener;

    CancelClickListener(MXAlertDialog.AlertDialogFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        MXAlertDialog.Callback cb = MXAlertDialog.findCallback(listener.callbackId);
        if (cb != null) {
            cb.onDismiss();
        }
        UiUtils.lockOrientation(false, listener.getActivity());
        listener.closeDialog();
    }
}
