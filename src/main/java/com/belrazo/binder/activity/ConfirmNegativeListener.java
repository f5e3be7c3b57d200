/*
 * Handles the confirm dialog's negative button: it dismisses the dialog and, when an event id was
 * supplied, posts an Event carrying the dialog's argument bundle through the shared instance.
 */
package com.belrazo.binder.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

/**
 * The Confirm dialog negative button listener to generate the EVENT
 *
 */
class ConfirmNegativeListener implements DialogInterface.OnClickListener {
    final BaseStackActivity activity;
    final int eventId;
    final Bundle args;

    ConfirmNegativeListener(BaseStackActivity activity, int eventId, Bundle args) {
        this.activity = activity;
        this.eventId = eventId;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        // prepareConfirmDialog passes -1 when no negativeEventId was given, so in that case the
        // click only dismisses.
        if (eventId != -1) {
            args.putInt("which", which);
            Event event = new Event(eventId);
            event.setBundle(args);
            SharedInstances.getSharedInstance().post(event);
        }
    }
}
