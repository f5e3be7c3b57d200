/*
 * Hand-written Binder IPC contract with two calls: setOpenedBinderID is transaction 1 and
 * setCallbackBinder is transaction 2. RemoteNotificationStub is the receiving side, where
 * onTransact checks the interface token, unpacks the arguments and calls the abstract methods a
 * subclass implements. Its private proxy is the sending side, which packs the same arguments in
 * the same order and waits for the reply. asInterface chooses between them, returning the local
 * object within one process and a proxy otherwise.
 */
package com.belrazo.binder.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteNotificationService extends IInterface {
    void setOpenedBinderID(String binderId) throws RemoteException;

    void setCallbackBinder(IBinder callback) throws RemoteException;

    abstract class RemoteNotificationStub extends Binder implements IRemoteNotificationService {
        /**
         * Both sides must use the same string: the proxy writes it as the interface token, and
         * enforceInterface rejects a parcel whose token differs.
         */
        private static final String DESCRIPTOR = "com.belrazo.binder.service.IRemoteNotificationService";

        public RemoteNotificationStub() {
            super();
            // Registering the local interface lets queryLocalInterface in asInterface return this
            // object directly, with no parcels, inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IRemoteNotificationService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRemoteNotificationService) {
                return (IRemoteNotificationService) iin;
            }
            return new RemoteNotificationProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // This is the standard query asking which interface the binder implements, and it
                // is answered with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the proxy's writes in the same order: the token, then the
                    // single string.
                    String binderId = data.readString();
                    this.setOpenedBinderID(binderId);
                    reply.writeNoException();
                    break;
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder callback;
                    callback = data.readStrongBinder();
                    this.setCallbackBinder(callback);
                    reply.writeNoException();
                    break;
                }
                // Any other code falls back to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class RemoteNotificationProxy implements IRemoteNotificationService {
            private IBinder remote;

            RemoteNotificationProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void setOpenedBinderID(String binderId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteNotificationStub.DESCRIPTOR);
                    data.writeString(binderId);
                    // Flags 0 makes this a blocking two-way call, and readException then rethrows
                    // any exception the receiving side wrote into the reply.
                    this.remote.transact(1, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCallbackBinder(IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemoteNotificationStub.DESCRIPTOR);
                    data.writeStrongBinder(callback);
                    this.remote.transact(2, data,
                            reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
