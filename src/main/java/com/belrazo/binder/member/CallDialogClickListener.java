/*
 * Positive-button handler for the call dialog that MemberProfileBase shows when its phone field is
 * tapped.
 */
package com.belrazo.binder.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CallDialogClickListener implements DialogInterface.OnClickListener {
    final MemberProfileBase owner;

    CallDialogClickListener(final MemberProfileBase owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // ACTION_CALL places the call directly, using the number read from the phone field at
        // click time rather than when the dialog was built.
        final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + this.owner.phoneText.getText()));
        this.owner.startActivity(callIntent);
    }
}
