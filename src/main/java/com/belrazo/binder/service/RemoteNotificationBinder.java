/*
 * Receiving end of IRemoteNotificationService. The opened binder ID is stored in
 * BinderSessionManager. A new callback binder replaces the old one in the service's remoteBinder
 * field, and the service's death recipient moves from the old binder to the new one.
 */
package com.belrazo.binder.service;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.NoSuchElementException;

class RemoteNotificationBinder extends IRemoteNotificationService.RemoteNotificationStub {
    final MXRemoteNotificationService service;

    RemoteNotificationBinder(MXRemoteNotificationService service) {
        super();
        this.service = service;
    }

    @Override
    public void setOpenedBinderID(String binderID) {
        Log.d(MXRemoteNotificationService.TAG, "setOpenedBinderID(), binderID = " + binderID);
        BinderSessionManager.getInstance().setOpenedBinderId(binderID);
    }

    @Override
    public void setCallbackBinder(IBinder callback) {
        if (service.remoteBinder != null) {
            try {
                service.remoteBinder.unlinkToDeath(service.deathRecipient, 0);
            }
            catch(NoSuchElementException e) {
                // The earlier binder was never linked; nothing to unlink.
            }
        }
        service.remoteBinder = callback;
        // The flag is set before linking. linkToDeath throws RemoteException when the callback's
        // process is already dead, and that exception is only printed here.
        BinderSessionManager.getInstance().setSessionActive(true);
        try {
            this.service.remoteBinder.linkToDeath(service.deathRecipient, 0);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
    }
}
