package com.belrazo.binder.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.TagLogger;

/**
 * Tracks whether any mobile, Wi-Fi or Ethernet network is connected and forwards changes to the
 * session passed in.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private final static TagLogger log = TagLogger.forClass(NetworkReceiver.class);
    private BinderSession listener = null;
    private boolean connected = false;
    private boolean wifiConnected = false;

    public NetworkReceiver(BinderSession listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        if (null != context) {
            // The state is read once before registering, so isConnected is already right before
            // the first broadcast arrives.
            updateNetworkState(context);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(this, filter);
        } else {
            // With no context there is no way to query connectivity, so the receiver assumes a
            // connection.
            connected = true;
        }
    }

    public void unregister(Context context) {
        if (null != context) {
            context.unregisterReceiver(this);
        }
    }

    public void updateNetworkState(Context context) {
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo activeInfo = connectivityMgr.getActiveNetworkInfo();
        // getNetworkInfo returns null for a type the device lacks; a null counts as not connected.
        boolean networkMobile = mobileInfo != null ? mobileInfo.isConnected() : false;
        boolean networkWifi = wifiInfo != null ? wifiInfo.isConnected() : false;
        boolean networkEthernet = ethernetInfo != null ? ethernetInfo.isConnected() : false;
        String activeTypeName = activeInfo != null ? activeInfo.getTypeName() : null;
        log.warn("mobile=" + networkMobile + ", wifi=" + networkWifi + ", ethernet="
                + networkEthernet + ", active=" + activeTypeName);
        // The active network is only logged; connected is true when any one of the three types is
        // up.
        connected = networkMobile || networkWifi || networkEthernet;
        wifiConnected = networkWifi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("network connectivity update message");

        // The state is recomputed from the system on every broadcast rather than read from the
        // intent extras.
        updateNetworkState(context);

        if (null != this.listener) {
            // Only the overall connected flag is passed on; the Wi-Fi flag is kept but not
            // reported.
            this.listener.notifyNetworkStateChanged(connected);
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
