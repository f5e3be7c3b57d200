/*
 * Forwards user-state broadcasts to HomeActivity. The online action calls onUserOnline, and the
 * none action calls onUserOffline, which leaves for the signed-out screen; any other action is
 * ignored.
 */
package com.belrazo.binder.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserStateReceiver extends BroadcastReceiver {

    final HomeActivity activity;

    UserStateReceiver(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.belrazo.binder.service.user_state_online".equals(action)) {
            activity.onUserOnline();
        } else if ("com.belrazo.binder.service.user_state_none".equals(action)) {
            activity.onUserOffline();
        }
    }
}
