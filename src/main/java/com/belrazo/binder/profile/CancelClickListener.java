/*
 * Negative button of the logout dialog; a click does nothing beyond the dialog closing itself.
 */
package com.belrazo.binder.profile;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final SettingsActivity outerActivity;

    CancelClickListener(SettingsActivity activity) {
        this.outerActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no action
    }

}
