package com.belrazo.binder.service;

import android.app.Activity;

/**
 * What the SDK does when its meet service cannot pass the proxy.
 */
public class ServiceConfigManager {
    /** Asks the app (through the proxy error broadcast) to prompt for the proxy credentials. */
    public static void handleProxyFailure(Activity activity) {
        if (activity != null) {
            HttpProxyBroadcasts.sendHttpProxyError(activity);
        }
    }
}
