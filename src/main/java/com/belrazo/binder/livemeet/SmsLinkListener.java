package com.belrazo.binder.livemeet;

import android.view.View;

import com.belrazo.binder.util.SmsSender;

/**
 * Sends the meet's invitation by SMS.
 */
class SmsLinkListener implements View.OnClickListener {
    final LiveMeetActivity activity;
    final String meetId;

    SmsLinkListener(LiveMeetActivity activity, String meetId) {
        this.activity = activity;
        this.meetId = meetId;
    }

    @Override
    public void onClick(View v) {
        SmsSender.sendSms(activity, meetId);
    }
}
