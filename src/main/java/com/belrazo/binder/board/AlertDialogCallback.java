/*
 * Handles the two outcomes of an alert on LiveSessionController: confirming marks the end as
 * self-made, tells the listener, then ends the session; dismissing only tells the listener it was
 * cancelled.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.util.MXAlertDialog;

class AlertDialogCallback implements MXAlertDialog.PositiveCallback {
    final LiveSessionController controller;

    AlertDialogCallback(LiveSessionController controller) {
        this.controller = controller;
    }

    @Override
    public void onConfirm() {
        controller.endByMyself = true;
        if (controller.listener != null) {
            controller.listener.onEndConfirmed();
        }
        // The session ends even when no listener is set.
        controller.endLiveSession();
    }

    @Override
    public void onDismiss() {
        if (controller.listener != null) {
            controller.listener.onEndCancelled();
        }
    }
}
