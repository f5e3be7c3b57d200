/*
 * Handles every button of a confirm dialog on LiveSessionController. The positive button tells the
 * listener the end is confirmed, then either hands off a save-and-end when canSaveBinder is true
 * or ends the session at once; any other button reports a cancel.
 */
package com.belrazo.binder.board;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LiveSessionController controller;

    ConfirmClickListener(LiveSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Set before the button check, so it is also true after a cancel.
        controller.endByMyself = true;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (controller.listener != null) {
                controller.listener.onEndConfirmed();
            }
            if (controller.canSaveBinder()) {
                if (controller.listener != null) {
                    // Passes a null binder id, whereas EndOptionsDialogListener passes the board
                    // id.
                    controller.listener.onSaveAndEnd(null);
                }
            } else {
                controller.endLiveSession();
            }
        } else {
            if (controller.listener != null) {
                controller.listener.onEndCancelled();
            }
        }
        // Reached on every path, after the listener calls.
        dialog.dismiss();
    }
}
