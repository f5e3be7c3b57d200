/*
 * Tracks the delegate's binding to the remote notification service: on connect it stores the
 * service interface in the delegate and hands the service the delegate's callback binder, and on
 * disconnect it clears that field so dispatchRemoteEvent falls back to the session manager.
 */
package com.belrazo.binder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.belrazo.binder.service.IRemoteNotificationService;

/**
 *
 * {@link android.content.ServiceConnection} implementation for MXRemoteNotification service.
 */

class RemoteServiceConnection implements ServiceConnection {
    final ApplicationDelegate owner;

    RemoteServiceConnection(ApplicationDelegate outerObj) {
        owner = outerObj;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d("ApplicationDelegate", "onServiceConnected(), component name: " + componentName);

        // The result can be null, so the callback binder is only passed when an interface was
        // obtained.
        owner.remoteService = IRemoteNotificationService.RemoteNotificationStub.asInterface(binder);
        try {
            if (owner.remoteService != null)
                owner.remoteService.setCallbackBinder(owner.binder);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d("ApplicationDelegate", "onServiceDisconnected(), component name: " + componentName);
        owner.remoteService = null;
    }
}
