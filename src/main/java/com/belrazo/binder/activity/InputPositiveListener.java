/*
 * Input dialog's confirm listener: it reads the typed text, and only when the text is non-empty
 * does it hide the keyboard, dismiss the dialog and, for an event id other than -1, post an Event
 * whose bundle holds the args, the button index and the text.
 */
package com.belrazo.binder.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.util.ActivityUtils;

/**
 * The Input dialog positive button listener to generate the EVENT
 *
 */
class InputPositiveListener implements DialogInterface.OnClickListener {
    final BaseStackActivity activity;
    final int eventId;
    final Bundle args;

    InputPositiveListener(BaseStackActivity activity, int eventId, Bundle args) {
        this.activity = activity;
        this.eventId = eventId;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = activity.mDlgEdit.getText().toString();
        // With empty text nothing happens here: the keyboard stays up, dismiss is not called and
        // no event is posted.
        if (!TextUtils.isEmpty(text)) {
            ActivityUtils.hideKeyboard(activity, activity.mDlgEdit);
            dialog.dismiss();

            if (eventId != -1) {
                args.putInt("which", which);
                Event event = new Event(eventId);
                if (activity.mDlgEdit != null) {
                    // Stored under textInput, the key prepareInputDialog reads to restore the
                    // field's text from these args.
                    args.putString("textInput", text);
                }

                event.setBundle(args);
                SharedInstances.getSharedInstance().post(event);
            }
        }
    }
}
