/*
 * Runs when the user confirms the dial dialog: it builds a dial string from the selected number,
 * the meet ID and the roster ID, then starts a phone call with it.
 */
package com.belrazo.binder.livemeet;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.belrazo.binder.ApplicationDelegate;

class DialInDialogCallback implements com.belrazo.binder.util.MXAlertDialog.PositiveCallback {

    final DialInFragment owner;

    DialInDialogCallback(DialInFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onConfirm() {
        // "#" is passed encoded as %23 in the dial string.
        String hash = Uri.encode("#");
        StringBuilder sb = new StringBuilder();
        // Relies on DialInFragment.onItemClick having set selectedNumber first. Example: number
        // 555, meet 123 and roster 7 give tel:555,,,123%23,,7%23, where the commas are dialer
        // pauses before each ID.
        sb.append(owner.selectedNumber.getNumber()).append(",,,")
          .append(MeetManager.getMeetModel().getMeetId()).append(hash).append(",,")
          .append(MeetManager.getCurrentUser().getRosterId()).append(hash);
        String telString = sb.toString();
        Log.d("DialInFragment", "Call " + telString);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telString));
        // Needed because the call is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationDelegate.getContext().startActivity(intent);
    }

    @Override
    public void onDismiss() {

    }
}
