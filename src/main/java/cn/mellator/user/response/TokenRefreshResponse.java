/*
 * Delivers the result of a token refresh over Binder: a new token, which may be null, or a failure
 * code. Stub implementations receive calls through onTransact, and asInterface gives callers
 * either the local Stub or a Proxy that parcels and transacts. The token travels as an int flag
 * followed by its parcel data, so Token's writeToParcel and CREATOR must read and write fields in
 * the same order.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;

public interface TokenRefreshResponse extends IInterface {

    void onGetToken(Token token) throws RemoteException;

    void onGetTokenFailure(String code) throws RemoteException;

    public static abstract class Stub extends Binder implements TokenRefreshResponse {
        private static final String DESCRIPTOR = "cn.mellator.user.response.TokenRefreshResponse";
        /**
         * The method's identity on the wire; the numbers must match between the Proxy and the
         * Stub.
         */
        static final int TRANSACTION_onGetToken = 1;
        static final int TRANSACTION_onGetTokenFailure = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TokenRefreshResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder, or an object of another type, is wrapped in a Proxy; only a
            // same-process Stub is returned as is.
            if (iin == null || !(iin instanceof TokenRefreshResponse)) {
                return new Proxy(obj);
            }
            return (TokenRefreshResponse) iin;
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
                case TRANSACTION_onGetToken:
                    // Checks and consumes the interface token before the arguments, throwing
                    // SecurityException on a mismatch.
                    data.enforceInterface(DESCRIPTOR);
                    // Flag 0 delivers null to onGetToken; otherwise the Token is read right after
                    // the flag.
                    onGetToken(data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onGetTokenFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onGetTokenFailure(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Without this header the caller's readException could not tell success from a thrown
            // exception.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements TokenRefreshResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Synchronous: this waits until the remote onTransact has finished.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    // Recycling here returns the caller's data parcel to the pool, so onGetToken
                    // and onGetTokenFailure each obtain a fresh one.
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.response.TokenRefreshResponse
            public void onGetToken(Token token) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // Writes flag 1 and the token, or flag 0 for null, matching the readInt check in
                // onTransact.
                if (token != null) {
                    data.writeInt(1);
                    token.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onGetToken, data);
            }

            @Override // cn.mellator.user.response.TokenRefreshResponse
            public void onGetTokenFailure(String code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                // A null code is allowed and arrives as null.
                data.writeString(code);
                call(TRANSACTION_onGetTokenFailure, data);
            }
        }
    }
}
