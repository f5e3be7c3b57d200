/*
 * When the user confirms the delete dialog, deletes the task details fragment's model if one is
 * open; dismissing the dialog does nothing.
 */
package com.belrazo.binder.task;

import com.belrazo.binder.util.MXAlertDialog;

class DeleteConfirmListener implements MXAlertDialog.PositiveCallback {
    final TaskDetailsFragment owner;

    DeleteConfirmListener(TaskDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        if (owner.model != null) {
            owner.model.delete();
        }
    }

    @Override
    public void onDismiss() {

    }
}
