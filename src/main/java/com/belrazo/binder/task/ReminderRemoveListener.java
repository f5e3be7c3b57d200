/*
 * Negative-button handler of the reminder dialog; whatever the button or dialog, it tells the
 * owner's callback that the reminder was removed.
 */
package com.belrazo.binder.task;

import android.content.DialogInterface;

class ReminderRemoveListener implements DialogInterface.OnClickListener {
    final ReminderDialogFragment owner;
    ReminderRemoveListener(ReminderDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.callback.onReminderRemoved();
    }
}
