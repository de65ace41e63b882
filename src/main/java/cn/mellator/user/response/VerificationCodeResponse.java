/*
 * Defines a Binder callback with two calls, success and error with a message, that can be made
 * across processes. Stub is the receiving side: it unpacks each incoming transaction by its code
 * and calls the matching method on the subclass. Proxy is the sending side: it packs the call into
 * a Parcel, sends it to the remote Binder and rethrows any exception the receiver reported.
 * Default does nothing, and a process-wide fallback can be set once for a Proxy whose transaction
 * is not handled.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VerificationCodeResponse extends IInterface {

    void onError(String error) throws RemoteException;

    void onSuccess() throws RemoteException;

    public static abstract class Stub extends Binder implements VerificationCodeResponse {
        /**
         * Every call carries this string as its first token, and enforceInterface checks it on
         * receipt, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.VerificationCodeResponse";
        /**
         * These codes must match between Stub and Proxy: onSuccess is 1 and onError is 2.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onSuccess = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the Binder lives in this process and implements the
         * interface; otherwise it wraps the Binder in a Proxy. A null argument gives null.
         */
        public static VerificationCodeResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof VerificationCodeResponse)) {
                return new Proxy(obj);
            }
            return (VerificationCodeResponse) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Dispatch order: code 1 runs onSuccess, and code 2 reads the error string and runs
            // onError. INTERFACE_TRANSACTION answers with the descriptor, and any other code goes
            // to Binder's default handling.
            if (code != TRANSACTION_onSuccess) {
                if (code != TRANSACTION_onError) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                String _arg0 = data.readString();
                onError(_arg0);
                // Writing "no exception" lets the caller's readException return normally.
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onSuccess();
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements VerificationCodeResponse {
            /**
             * Shared fallback that every Proxy uses when the remote side does not handle a
             * transaction; it is set only through setDefaultImpl.
             */
            public static VerificationCodeResponse sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // cn.mellator.user.response.VerificationCodeResponse
            public void onSuccess() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 makes a two-way call that waits for the reply. A false result means
                    // the transaction was not handled, and then the default implementation runs
                    // locally if one is set.
                    boolean _status = this.mRemote.transact(TRANSACTION_onSuccess, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onSuccess();
                    } else {
                        _reply.readException();
                    }
                } finally {
                    // Parcels come from a pool and are returned here whether the call succeeded or
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // cn.mellator.user.response.VerificationCodeResponse
            public void onError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string is written after the token, in the same order onTransact reads
                    // it.
                    _data.writeString(error);
                    boolean _status = this.mRemote.transact(TRANSACTION_onError, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(error);
                    } else {
                        _reply.readException();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stores the first non-null argument. A null argument returns false and stores nothing.
         * Any call after a value is stored throws, even with null.
         */
        public static boolean setDefaultImpl(VerificationCodeResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static VerificationCodeResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    public static class Default implements VerificationCodeResponse {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // cn.mellator.user.response.VerificationCodeResponse
        public void onSuccess() throws RemoteException {
        }

        @Override // cn.mellator.user.response.VerificationCodeResponse
        public void onError(String error) throws RemoteException {
        }
    }
}
