/*
 * Positive-button handler of the reminder dialog that passes the edited reminder time to the
 * owner's callback.
 */
package com.belrazo.binder.task;

import android.content.DialogInterface;

import java.util.Calendar;

class ReminderSaveListener implements DialogInterface.OnClickListener {
    final ReminderDialogFragment owner;

    ReminderSaveListener(ReminderDialogFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Subtracting the current seconds zeroes them, e.g. 10:15:42 becomes 10:15:00;
        // milliseconds are left as they are.
        owner.reminderTime.add(Calendar.SECOND, -owner.reminderTime.get(Calendar.SECOND));
        owner.callback.onReminderSet(owner.reminderTime);
    }
}
