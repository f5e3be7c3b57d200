/*
 * Static helpers for in-process broadcasts about HTTP proxy login. One signals an error with no
 * extras; the other carries the entered user name and password plus the class name of the caller's
 * context. createHttpProxyFilter matches exactly these two actions, for a receiver registered with
 * LocalBroadcastManager.
 */
package com.belrazo.binder.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class HttpProxyBroadcasts {

    public static void sendHttpProxyError(Context context) {
        Intent intent = new Intent("com.belrazo.binder.service.http_proxy_error");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendHttpProxyCredentials(Context context, String userName, String password) {
        Intent intent = new Intent("com.belrazo.binder.service.http_proxy_userpass_done");
        intent.putExtra("http_proxy_user_name", userName);
        intent.putExtra("http_proxy_password", password);
        // getClass gives the runtime class of the context passed in, such as an Activity subclass.
        intent.putExtra("http_proxy_cls_name", context.getClass().getName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    public static IntentFilter createHttpProxyFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrazo.binder.service.http_proxy_error");
        intentFilter.addAction("com.belrazo.binder.service.http_proxy_userpass_done");
        return intentFilter;
    }
}
