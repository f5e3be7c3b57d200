/*
 * Receives the download service's binder, registers the activity's callback on it and starts the
 * download, then marks the activity as bound. A disconnect only clears the bound flag and leaves
 * binder set.
 */
package com.talletia.moa.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talletia.moa.service.DownloadService;

class DownloadServiceConnection implements ServiceConnection {
    final DownloadVersionActivity activity;
    DownloadServiceConnection(DownloadVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a DownloadBinder. The callback is added before
        // start, so events raised from start can already reach the activity.
        activity.binder = (DownloadService.DownloadBinder)service;
        System.out.println("服务启动!!!");
        activity.binder.addCallback(activity.callback);
        activity.binder.start();
        activity.bound = true;
    }
}
