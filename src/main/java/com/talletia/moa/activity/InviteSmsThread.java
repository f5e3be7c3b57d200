/*
 * Fetches the invite text from the service and signals the activity's handler. It then opens an
 * SMS compose screen to the contact's phone, with that text as the body.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.net.Uri;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;

class InviteSmsThread extends Thread {
    private final PhoneDetailActivity activity;

    InviteSmsThread(PhoneDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inviteMessage = MOAServiceImpl.getInstance().getInviteMessage();
        // Code 0 is sent once the fetch returns, before the intent is built.
        activity.handler.sendEmptyMessage(0);
        UserInfo userInfo = UserInfo.getInstance();
        // "smsto:" with ACTION_SENDTO addresses the message to activity.phone.
        Uri uri = Uri.parse("smsto:" + activity.phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // When the service gives no text, the body falls back to the local invite string filled
        // with the user's name.
        if (activity.inviteMessage != null) {
            intent.putExtra("sms_body", activity.inviteMessage);
        } else {
            intent.putExtra("sms_body", activity.getString(R.string.str_invite_join, userInfo.getName()));
        }

        activity.startActivity(intent);
    }
}
