/*
 * Alert dialog OK-button listener that finishes the host activity only when the dialog arguments
 * set the finish flag; it does not call dismiss itself.
 */
package com.belrazo.binder.activity;

import android.content.DialogInterface;
import android.os.Bundle;

/**
 * The alert dialog button listener to finish the activity if needed
 *
 */
class DismissFinishListener implements DialogInterface.OnClickListener {
    final BaseStackActivity activity;
    final Bundle args;

    DismissFinishListener(BaseStackActivity activity, Bundle args) {
        this.activity = activity;
        this.args = args;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (args != null) {
            // A missing flag reads as false, so the activity stays open.
            boolean finishAct = args.getBoolean(BaseStackActivity.EXTRA_FINISH_ACTIVITY);
            if (finishAct) {
                activity.finish();
            }
        }
    }
}
