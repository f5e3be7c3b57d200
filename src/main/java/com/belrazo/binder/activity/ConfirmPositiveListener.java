/*
 * Handles the confirm dialog's positive button by dismissing the dialog and posting an Event
 * through the shared instance, with the prepared args plus the clicked button index as its bundle.
 */
package com.belrazo.binder.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

/**
 * The Confirm dialog positive button listener to generate the EVENT
 *
 */
class ConfirmPositiveListener implements DialogInterface.OnClickListener {
    final BaseStackActivity activity;
    final int eventId;
    final Bundle args;

    ConfirmPositiveListener(BaseStackActivity activity, int eventId, Bundle args) {
        this.activity = activity;
        this.eventId = eventId;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // -1 is what prepareConfirmDialog uses for a missing positiveEventId, so the click then
        // only dismisses the dialog.
        if (eventId != -1) {
            args.putInt("which", which);
            Event event = new Event(eventId);
            event.setBundle(args);
            SharedInstances.getSharedInstance().post(event);
        }
    }
}
