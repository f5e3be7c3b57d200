/*
 * Cancel handler for PublicMenuPopup's notice dialog; it does nothing, so pressing Cancel only
 * closes the dialog.
 */
package com.talletia.moa.view;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener{

    final PublicMenuPopup owner;

    NeutralClickListener(PublicMenuPopup owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
