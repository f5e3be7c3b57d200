package com.belrazo.binder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the SDK's in-process HTTP proxy broadcasts (service.HttpProxyBroadcasts): each one is
 * handed on as its action, the proxy user name and the password (both null for an error).
 */
public class BaseEventReceiver extends BroadcastReceiver {
    protected final Context context;

    public BaseEventReceiver(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        onEventReceived(intent.getAction(), intent.getStringExtra("http_proxy_user_name"),
                intent.getStringExtra("http_proxy_password"));
    }

    /** Credentials the user gave for the proxy are kept for the next start; subclasses act on every event. */
    public void onEventReceived(String action, String userName, String password) {
        Logger.logInfo("BaseEventReceiver", "event " + action);
        if ("com.belrazo.binder.service.http_proxy_userpass_done".equals(action) && ProxyManager.getInstance() != null) {
            ProxyManager.getInstance().setCredentials(userName, password);
        }
    }
}
