/*
 * Passes local broadcasts about the user's connection state on to PagesFragment, which registers
 * this receiver in onCreate and unregisters it in onDestroy. Of the three states, only online does
 * real work, fetching pages again unless a load is already running. Any other action is ignored.
 */
package com.belrazo.binder.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UserStateReceiver extends BroadcastReceiver {
    final PagesFragment pagesFragment;

    UserStateReceiver(PagesFragment fragment) {
        pagesFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.belrazo.binder.service.user_state_none".equals(action)) {
            pagesFragment.onUserStateNone();
        } else if ("com.belrazo.binder.service.user_state_offline".equals(action)) {
            pagesFragment.onUserStateOffline();
        } else if ("com.belrazo.binder.service.user_state_online".equals(action)) {
            pagesFragment.onUserStateOnline();
        }
    }
}
