/*
 * Closes the dialog whose button was clicked, whatever the button id; the stored fragment is not
 * read.
 */
package com.belrazo.binder;

import android.content.DialogInterface;

/**
 *
 * The {@link android.content.DialogInterface.OnClickListener} to dismiss the dialog.
 */
class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(UpgradeDialogFragment outer) {
        owner = outer;
    }

    final UpgradeDialogFragment owner;

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

}
