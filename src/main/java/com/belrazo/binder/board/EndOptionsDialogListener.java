/*
 * Resolves a choice from an end-options list by comparing its resource id with the ids this
 * listener was built with: the first id ends the session, the second asks the listener to save the
 * board and end. Every selection is logged and sends onEndConfirmed first.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.util.MXAlertDialog;

import java.util.ArrayList;

class EndOptionsDialogListener implements MXAlertDialog.ItemCallback {
    final LiveSessionController controller;
    /**
     * Raw list of Integer resource ids in display order; an id that doesn't match index 0 is
     * checked against index 1, so the list needs two entries or get(1) throws.
     */
    final ArrayList optionIds;

    EndOptionsDialogListener(LiveSessionController controller, ArrayList list) {
        this.controller = controller;
        optionIds = list;
    }

    @Override
    public void onItemSelected(int resId) {
        controller.logEvent("showEndOptions(), onItemClicked(resId) with " + resId);
        // Sent even for an id that matches neither entry, which then ends nothing.
        if (controller.listener != null) {
            controller.listener.onEndConfirmed();
        }
        // Unboxing to int compares values, so a match need not be the same Integer object.
        if (resId == (Integer) optionIds.get(0)) {
            controller.endByMyself = true;
            controller.endLiveSession();
        } else if (resId == (Integer) optionIds.get(1)) {
            controller.endByMyself = true;
            if (controller.listener != null) {
                controller.listener.onSaveAndEnd(controller.liveModel.getBoardId());
            }
        }
    }

    @Override
    public void onDismiss() {
        if (controller.listener != null) {
            controller.listener.onEndCancelled();
        }
    }
}
