/*
 * Polling handler: each message whose what is 100 makes the service re-check its lastUserFile and
 * queues the same message again after 100 ms. Once started, the loop repeats for as long as that
 * message stays queued.
 */
package com.belrazo.binder.service;

import android.os.Handler;
import android.os.Message;

class RemoteNotificationHandler extends Handler {
    final MXRemoteNotificationService service;

    RemoteNotificationHandler(MXRemoteNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 100:
                // check again every 100 ms
                this.service.onLastUserFileChanged(this.service.lastUserFile);
                this.service.handler.sendEmptyMessageDelayed(100, 100L);
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
