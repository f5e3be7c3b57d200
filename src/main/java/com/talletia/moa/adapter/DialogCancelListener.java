/*
 * Dialog button listener whose onClick does nothing, for a button that needs no work of its own.
 */
package com.talletia.moa.adapter;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final MessageListAdapter owner;

    DialogCancelListener(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
