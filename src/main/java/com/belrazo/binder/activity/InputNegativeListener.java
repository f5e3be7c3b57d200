/*
 * Input dialog's cancel-side listener: it hides the soft keyboard, dismisses the dialog and, if
 * the negative event id is not -1, posts an Event whose bundle is the dialog args plus the clicked
 * button index.
 */
package com.belrazo.binder.activity;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;

/**
 * The Input dialog negative button listener to generate the EVENT
 *
 */
class InputNegativeListener implements DialogInterface.OnClickListener {
    final BaseStackActivity activity;
    final int eventId;
    final Bundle args;

    InputNegativeListener(BaseStackActivity activity, int eventId, Bundle args) {
        this.activity = activity;
        this.eventId = eventId;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Closes the keyboard that ShowKeyboardTask opened for the edit field before the dialog
        // goes away.
        ActivityUtils.hideKeyboard(activity, activity.mDlgEdit);
        dialog.dismiss();

        if (eventId != -1) {
            args.putInt("which", which);
            Event evt = new Event(eventId);
            evt.setBundle(args);
            SharedInstances.getSharedInstance().post(evt);
        }
    }
}
