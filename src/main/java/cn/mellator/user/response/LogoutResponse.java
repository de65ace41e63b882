/*
 * Delivers the outcome of a logout over Binder: success with no data, or failure with a code. A
 * receiver extends Stub and gets calls from onTransact; a caller wraps a binder with asInterface,
 * which gives back the Stub itself in the same process or a Proxy that parcels the call and
 * transacts synchronously. The descriptor and the codes 1 and 2 must match on both ends.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LogoutResponse extends IInterface {

    void onLogoutSuccess() throws RemoteException;

    void onLogoutFailure(String code) throws RemoteException;

    public static abstract class Stub extends Binder implements LogoutResponse {
        private static final String DESCRIPTOR = "cn.mellator.user.response.LogoutResponse";
        static final int TRANSACTION_onLogoutSuccess = 1;
        /**
         * Both ends must use the same number for each method.
         */
        static final int TRANSACTION_onLogoutFailure = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LogoutResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Without a local object of this type, calls are sent through a Proxy over the binder.
            if (iin == null || !(iin instanceof LogoutResponse)) {
                return new Proxy(obj);
            }
            return (LogoutResponse) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogoutSuccess:
                    // The token must be checked and consumed before any argument is read; a
                    // mismatch throws SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    // Success carries no arguments, so only the token is read.
                    onLogoutSuccess();
                    break;
                case TRANSACTION_onLogoutFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onLogoutFailure(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // The Proxy's readException expects this success header before it returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements LogoutResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Blocks until the remote side has handled the call, then recycles both parcels, so
             * the data parcel is used for one call only.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                // The interface token is written first, the position where enforceInterface reads
                // it.
                data.writeInterfaceToken(DESCRIPTOR);
                call(TRANSACTION_onLogoutSuccess, data);
            }

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutFailure(String code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // The code may be null; readString on the other side then gives null.
                data.writeString(code);
                call(TRANSACTION_onLogoutFailure, data);
            }
        }
    }
}
