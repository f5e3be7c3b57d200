/*
 * Passes each message it handles to two activity callbacks, in this order: arg1 and arg2 go to
 * updateFavouriteState, then obj and what go to handleContactResult.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

class CompanyDetailHandler extends Handler {

    final CompanyDetailActivity activity;
    CompanyDetailHandler(CompanyDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.updateFavouriteState(msg.arg1, msg.arg2);
        activity.handleContactResult(msg.obj, msg.what);
    }
}
