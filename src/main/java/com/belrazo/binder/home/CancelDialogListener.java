/*
 * Cancel-button listener for the logout dialog; doing nothing leaves the button to simply dismiss
 * the dialog.
 */
package com.belrazo.binder.home;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final HomeActivity activity;

    CancelDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
