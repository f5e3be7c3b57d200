package com.belrazo.binder.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.activity.MediaActivity;

/**
 * Shows the network indicator while the SDK reports no connection, from the local broadcast
 * that ApplicationDelegate sends.
 */
class NetworkReceiver extends BroadcastReceiver {
    final TimelineFragment fragment;

    NetworkReceiver(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MediaActivity.ACTION_NETWORK_INDICATION.equals(intent.getAction())) {
            fragment.setNetworkIndicator(!intent.getBooleanExtra(MediaActivity.EXTRA_NETWORK_CONNECTED, true));
        }
    }
}
