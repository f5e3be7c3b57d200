/*
 * Dismisses the request dialog of PhoneDetailActivity on any message, whatever its code.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

class PhoneDetailHandler extends Handler {
    private final PhoneDetailActivity activity;

    PhoneDetailHandler(PhoneDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        activity.requestDialog.dismiss();
    }
}
