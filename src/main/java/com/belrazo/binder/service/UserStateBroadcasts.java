/*
 * Static helpers that send one app-local broadcast per user state (none, online or offline), each
 * an intent with an action and no extras. createIntentFilter matches those three actions plus
 * user_logout, which no method here sends, so a receiver registered with it would also get a
 * user_logout broadcast.
 */
package com.belrazo.binder.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class UserStateBroadcasts {

    public static void sendNoneState(Context context) {
        Intent intent = new Intent("com.belrazo.binder.service.user_state_none");
        // LocalBroadcastManager delivers only to receivers in this process, and it delivers
        // asynchronously.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendOnlineState(Context context) {
        Intent intent = new Intent("com.belrazo.binder.service.user_state_online");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendOfflineState(Context context) {
        Intent intent = new Intent("com.belrazo.binder.service.user_state_offline");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrazo.binder.service.user_state_none");
        intentFilter.addAction("com.belrazo.binder.service.user_state_offline");
        intentFilter.addAction("com.belrazo.binder.service.user_state_online");
        intentFilter.addAction("com.belrazo.binder.service.user_logout");
        return intentFilter;
    }
}
