package com.belrazo.binder.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * Once the confirm dialog shows, its confirm button is the one that has the focus.
 */
class ShowButtonListener implements DialogInterface.OnShowListener {
    final MXAlertDialog.AlertDialogFragment listener;
    final AlertDialog dialog;

    ShowButtonListener(MXAlertDialog.AlertDialogFragment listener, AlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive != null) {
            positive.requestFocus();
        }
    }
}
