/*
 * Made in the activity's field initializer, so it uses the Looper current at that point. Message 1
 * hides the activity's web indicator and drops any other queued 1 messages; other messages are
 * ignored.
 */
package com.belrazo.binder.pageview;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class PageViewHandler extends Handler {

    final BasePageViewActivity activity;

    PageViewHandler(BasePageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (activity.webIndicator != null) {
                    activity.webIndicator.setVisibility(View.GONE);
                    super.removeMessages(1);
                }
            }
            break;
            default:
                break;
        }
    }
}
