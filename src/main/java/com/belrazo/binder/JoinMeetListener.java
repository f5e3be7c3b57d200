/*
 * Positive-button handler of the meet invite dialog. It passes the session key, captured from the
 * push payload's session_key, to InviteDialogActivity.joinMeet, which ignores blank keys.
 */
package com.belrazo.binder;

import android.content.DialogInterface;

class JoinMeetListener implements DialogInterface.OnClickListener {
    final InviteDialogActivity activity;
    final String sessionKey;

    JoinMeetListener(InviteDialogActivity activity, String callId ) {
        this.activity = activity;
        this.sessionKey = callId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.joinMeet(sessionKey);
    }
}
