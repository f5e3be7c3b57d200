/*
 * Passes each message it handles to two activity callbacks, in this order: arg1 and arg2 go to
 * handleFavouriteResult, then obj and what go to handleContactResult.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

class ContactDetailHandler extends Handler {
    final ContactDetailActivity activity;
    ContactDetailHandler(ContactDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleFavouriteResult(msg.arg1, msg.arg2);
        activity.handleContactResult(msg.obj, msg.what);
    }
}
