/*
 * Callback contract for announcing, through a given Context, that something has started or
 * stopped.
 */
package com.belrazo.binder.service;

import android.content.Context;

public interface BroadcastSender {
    void notifyStarted(Context context);

    void notifyStopped(Context context);
}
