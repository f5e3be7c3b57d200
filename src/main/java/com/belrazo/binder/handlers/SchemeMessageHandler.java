/*
 * Waits for connectivity on behalf of the four offline flows in BelrazoSchemeHandler. Each message
 * code is polled every 10 seconds using the shared static retryCount. Once online, it resets the
 * counter, removes queued duplicates of that code, unpacks the [context, intent] array and calls
 * the matching *Directly method. While still offline, it reposts until the count passes 3, then
 * shows a failure toast.
 */
package com.belrazo.binder.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

final class SchemeMessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Codes 0 to 3 map to join meet, join binder, meet schedule and digest view; any other
        // code is ignored.
        switch (msg.what) {
        case 0:
            if (ApplicationDelegate.isOnline()) {
                BelrazoSchemeHandler.retryCount = 0;
                // Removing other queued messages with the same code keeps one link from being
                // handled twice when several were posted while offline.
                BelrazoSchemeHandler.handler.removeMessages(0);
                Object[] array = (Object[])msg.obj;
                // The array must hold at least the context and the intent, in that order, as the
                // handle* methods build it.
                if (array == null || array.length <= 1) break;
                Context context = (Context)array[0];
                Intent intent = (Intent)array[1];
                BelrazoSchemeHandler.joinMeetDirectly(context, intent);
            } else {
                // Trace: the first check comes 10 s after posting, with the count going to 1 and a
                // repost. At 20 s the count is 2 and at 30 s it is 3, each with a repost. At 40 s
                // the count is 4, which is over 3, so the toast shows. That makes four checks in
                // total.
                BelrazoSchemeHandler.retryCount++;
                if (BelrazoSchemeHandler.retryCount <= 3) {
                    // Message.obtain(msg) makes a new copy because the Looper recycles the message
                    // being handled once this method returns.
                    BelrazoSchemeHandler.handler.sendMessageDelayed(Message.obtain(msg), 10 * 1000);
                } else {
                    // Only the join-meet code uses the Join_Failed text; the other codes show
                    // Failed.
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Join_Failed);
                }
            }
            break;
        case 1:
            if (ApplicationDelegate.isOnline()) {
                BelrazoSchemeHandler.retryCount = 0;
                BelrazoSchemeHandler.handler.removeMessages(1);
                Object[] array = (Object[])msg.obj;
                if (array == null || array.length <= 1) break;
                Context context = (Context)array[0];
                Intent intent = (Intent)array[1];
                BelrazoSchemeHandler.joinBinderDirectly(context, intent);
            } else {
                BelrazoSchemeHandler.retryCount++;
                if (BelrazoSchemeHandler.retryCount <= 3) {
                    BelrazoSchemeHandler.handler.sendMessageDelayed(Message.obtain(msg), 10 * 1000);
                } else {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Failed);
                }
            }
            break;
        case 2:
            if (ApplicationDelegate.isOnline()) {
                BelrazoSchemeHandler.retryCount = 0;
                BelrazoSchemeHandler.handler.removeMessages(2);
                Object[] array = (Object[])msg.obj;
                if (array == null || array.length <= 1) break;
                Context context = (Context)array[0];
                Intent intent = (Intent)array[1];
                BelrazoSchemeHandler.meetScheduleDirectly(context, intent);
            } else {
                BelrazoSchemeHandler.retryCount++;
                if (BelrazoSchemeHandler.retryCount <= 3) {
                    BelrazoSchemeHandler.handler.sendMessageDelayed(Message.obtain(msg), 10 * 1000);
                } else {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Failed);
                }
            }
            break;

        case 3:
            if (ApplicationDelegate.isOnline()) {
                BelrazoSchemeHandler.retryCount = 0;
                BelrazoSchemeHandler.handler.removeMessages(3);
                Object[] array = (Object[])msg.obj;
                if (array == null || array.length <= 1) break;
                Context context = (Context)array[0];
                Intent intent = (Intent)array[1];
                BelrazoSchemeHandler.viewBinderDirectly(context, intent);
            } else {
                BelrazoSchemeHandler.retryCount++;
                if (BelrazoSchemeHandler.retryCount <= 3) {
                    BelrazoSchemeHandler.handler.sendMessageDelayed(Message.obtain(msg), 10 * 1000);
                } else {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Failed);
                }
            }
            break;
        }
    }

}
