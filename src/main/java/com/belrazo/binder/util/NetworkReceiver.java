package com.belrazo.binder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener, on each connectivity broadcast, whether a network is now available.
 */
public class NetworkReceiver extends BroadcastReceiver {
    public interface NetworkListener {
        void onNetworkStateChanged(boolean available);
    }

    private final NetworkListener listener;

    public NetworkReceiver(NetworkListener listener) {
        this.listener = listener;
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (listener != null) {
            listener.onNetworkStateChanged(info != null && info.isConnected());
        }
    }
}
