/*
 * When the dialog is cancelled rather than closed by a button, for example by a back press, tells
 * the session listener (if one is set) that the end was cancelled.
 */
package com.belrazo.binder.board;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final LiveSessionController controller;

    DialogCancelListener(LiveSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (controller.listener != null) {
            controller.listener.onEndCancelled();
        }
    }
}
