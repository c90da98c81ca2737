/*
 * Defines a four-call binder interface for controlling a push service (register and unregister a
 * token, start and stop pushing) with the usual AIDL split. Stub is subclassed by the service side
 * and dispatches incoming transactions, while Proxy runs in the caller and turns each method into
 * a parcel sent over an IBinder. Both sides agree on transaction codes 1 to 4 and on writing the
 * interface descriptor first, so a call made through Proxy arrives in onTransact as the same
 * method with the same arguments. asInterface chooses between the two at runtime.
 */
package push.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PushAidl extends IInterface {
    void unregisterToken(String oldPushToken) throws RemoteException;

    void startPush(String PushPath, String pushToken) throws RemoteException;

    void registerToken(String clientId) throws RemoteException;

    void stopPush() throws RemoteException;

    public static abstract class Stub extends Binder implements PushAidl {

        /**
         * Client-side implementation: every method obtains two parcels, writes the descriptor and
         * arguments, and sends a synchronous transaction (flags 0). It recycles both parcels in
         * finally, so they go back to the pool even when transact or readException throws.
         */
        private static class Proxy implements PushAidl {
            /**
             * Fallback target used only when transact returns false, which the binder does when
             * the remote side did not handle the code.
             */
            public static PushAidl sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // push.client.PushAidl
            public void registerToken(String clientId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.open.jack.jackpushlibrary.IJackPushAidl");
                    _data.writeString(clientId);
                    // If the remote handled the call, or there is no fallback, readException
                    // rethrows any exception the remote wrote into the reply; otherwise the same
                    // call is forwarded to the default implementation.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerToken(clientId);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // push.client.PushAidl
            public void unregisterToken(String oldPushToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.open.jack.jackpushlibrary.IJackPushAidl");
                    _data.writeString(oldPushToken);
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterToken(oldPushToken);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // push.client.PushAidl
            public void startPush(String PushPath, String pushToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.open.jack.jackpushlibrary.IJackPushAidl");
                    // Argument order here must match the two readString calls in onTransact for
                    // code 3: path first, then token.
                    _data.writeString(PushPath);
                    _data.writeString(pushToken);
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().startPush(PushPath, pushToken);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // push.client.PushAidl
            public void stopPush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.open.jack.jackpushlibrary.IJackPushAidl");
                    if (this.remote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopPush();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Registers this object under the descriptor so that queryLocalInterface in asInterface
         * finds it when caller and service share a process.
         */
        public Stub() {
            attachInterface(this, "com.open.jack.jackpushlibrary.IJackPushAidl");
        }

        public static PushAidl getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Returns null for a null binder, the local Stub itself when it lives in this process (no
         * parceling), and otherwise a new Proxy wrapping the remote binder.
         */
        public static PushAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.open.jack.jackpushlibrary.IJackPushAidl");
            if (iin == null || !(iin instanceof PushAidl)) {
                return new Proxy(obj);
            }
            return (PushAidl) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by code: 1 registerToken, 2 unregisterToken, 3 startPush, 4 stopPush, each
         * after enforceInterface checks the descriptor written by Proxy. INTERFACE_TRANSACTION
         * answers with the descriptor, and any other code goes to Binder's default handling.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 4) {
                            if (code != IBinder.INTERFACE_TRANSACTION) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            reply.writeString("com.open.jack.jackpushlibrary.IJackPushAidl");
                            return true;
                        }
                        data.enforceInterface("com.open.jack.jackpushlibrary.IJackPushAidl");
                        stopPush();
                    } else {
                        data.enforceInterface("com.open.jack.jackpushlibrary.IJackPushAidl");
                        startPush(data.readString(), data.readString());
                    }
                } else {
                    data.enforceInterface("com.open.jack.jackpushlibrary.IJackPushAidl");
                    unregisterToken(data.readString());
                }
            } else {
                data.enforceInterface("com.open.jack.jackpushlibrary.IJackPushAidl");
                registerToken(data.readString());
            }
            // Reached only after one of the four methods returns; writing no exception is what
            // lets the Proxy's readException complete normally.
            reply.writeNoException();
            return true;
        }
    }
}
