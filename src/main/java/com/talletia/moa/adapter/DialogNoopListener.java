/*
 * Dialog button listener with an empty onClick, so pressing its button triggers no action here.
 */
package com.talletia.moa.adapter;

import android.content.DialogInterface;

class DialogNoopListener implements DialogInterface.OnClickListener {
    final MessageListAdapter owner;

    DialogNoopListener(MessageListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
