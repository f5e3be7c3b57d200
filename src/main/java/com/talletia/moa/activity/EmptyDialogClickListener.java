/*
 * Dialog button listener whose click does nothing.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    private final PUserChatingActivity activity;

    EmptyDialogClickListener(PUserChatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
