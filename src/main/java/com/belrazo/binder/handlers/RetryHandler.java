/*
 * Runs the delayed meeting join that NotificationHandler queues while the app is offline, using
 * the static retryCount and retryHandler of that class.
 */
package com.belrazo.binder.handlers;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

final class RetryHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        final int what = msg.what;

        switch (what) {
            case 1: // join session
                // Once online, the counter is reset and any other queued join is dropped, so only
                // this message's key is joined.
                if (ApplicationDelegate.isOnline()) {
                    NotificationHandler.retryCount = 0;
                    NotificationHandler.retryHandler.removeMessages(1);
                    NotificationHandler.joinSession((String) msg.obj);
                } else {
                    // offline status, re try
                    NotificationHandler.retryCount++;
                    if (NotificationHandler.retryCount <= 3) {
                        // A copy is sent because the looper recycles the dispatched message once
                        // handleMessage returns.
                        NotificationHandler.retryHandler.sendMessageDelayed(Message.obtain(msg),
                                10 * DateUtils.SECOND_IN_MILLIS);
                    } else {
                        ActivityUtils.showToastResId(ApplicationDelegate.getContext(),
                                R.string.Join_Failed);
                    }
                }
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
