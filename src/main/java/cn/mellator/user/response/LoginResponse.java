/*
 * Defines a login-result callback that can be delivered across processes over Binder, in four
 * kinds: a token, a server error code, a user object and a user JSON string. A receiver extends
 * Stub, whose onTransact unpacks each incoming transaction and calls the matching method. A caller
 * gets its object from asInterface: the Stub itself when it lives in the same process, otherwise a
 * Proxy that packs the arguments into a Parcel and transacts. Both ends must agree on the
 * descriptor, the transaction numbers and the nullable-object format, which is an int flag 1
 * followed by the object's parcel data, or 0 for null.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

public interface LoginResponse extends IInterface {

    void onLogin(Token token) throws RemoteException;

    void onServerError(String code) throws RemoteException;

    void onGetUserInfo(UserBean userBean) throws RemoteException;

    void onGetUserJson(String userJson) throws RemoteException;

    public static abstract class Stub extends Binder implements LoginResponse {
        /**
         * Each Proxy call writes this string as the interface token, and onTransact checks it, so
         * a call from a side using a different string is rejected.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.LoginResponse";
        /**
         * These codes identify the method on the wire; both ends must map the same number to the
         * same method.
         */
        static final int TRANSACTION_onLogin = 1;
        static final int TRANSACTION_onServerError = 2;
        static final int TRANSACTION_onGetUserInfo = 3;
        static final int TRANSACTION_onGetUserJson = 4;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers
            // in the same process call it directly without any parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static LoginResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // No local object means the binder lives in another process, so calls go through a
            // Proxy; a null binder has already given null above.
            if (iin == null || !(iin instanceof LoginResponse)) {
                return new Proxy(obj);
            }
            return (LoginResponse) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is answered without checking a token, and it returns before
                // writeNoException.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onLogin:
                    // enforceInterface consumes the token at the start of data and throws
                    // SecurityException when it differs, so it must run before the arguments are
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the flag that Proxy.onLogin writes: 0 delivers null, and anything else
                    // reads a Token from the following bytes.
                    onLogin(data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onServerError:
                    data.enforceInterface(DESCRIPTOR);
                    onServerError(data.readString());
                    break;
                case TRANSACTION_onGetUserInfo:
                    data.enforceInterface(DESCRIPTOR);
                    onGetUserInfo(data.readInt() != 0 ? UserBean.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_onGetUserJson:
                    data.enforceInterface(DESCRIPTOR);
                    onGetUserJson(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Marks success in the reply; the caller's readException reads this header and
            // rethrows any exception written in its place.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements LoginResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Flag 0 makes the transaction synchronous, so this blocks until the remote onTransact
             * returns; both parcels are recycled in finally, so no caller may touch data after
             * this.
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

            /**
             * The token goes first because enforceInterface expects it at the start of the data.
             */
            private Parcel obtainData() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
                Parcel data = obtainData();
                // Flag 1 plus the token's fields, or flag 0 alone for null, matching the readInt
                // check in onTransact.
                if (token != null) {
                    data.writeInt(1);
                    token.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onLogin, data);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String code) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(code);
                call(TRANSACTION_onServerError, data);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserInfo(UserBean userBean) throws RemoteException {
                Parcel data = obtainData();
                if (userBean != null) {
                    data.writeInt(1);
                    userBean.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onGetUserInfo, data);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserJson(String userJson) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(userJson);
                call(TRANSACTION_onGetUserJson, data);
            }
        }
    }
}
