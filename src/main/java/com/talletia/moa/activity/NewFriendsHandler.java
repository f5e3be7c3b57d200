/*
 * Handler for NewFriendsActivity that passes every message to the base Handler and adds no
 * handling of its own.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

class NewFriendsHandler extends Handler {
    private final NewFriendsActivity activity;

    NewFriendsHandler(NewFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
