/*
 * Defines the Binder callback contract through which an account service pushes login,
 * token-refresh, logout, user-info and error events to clients in other processes. The Stub side
 * runs in the receiving process: onTransact unpacks each incoming Parcel by transaction code and
 * calls the matching method on the subclass. The Proxy side runs in the sending process and writes
 * arguments in exactly the order the Stub reads them, so the two halves must change together.
 * asInterface chooses between a same-process object and a Proxy. A process-wide default
 * implementation receives calls whose code the remote side does not handle.
 */
package cn.mellator.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

/**
 * Each callback declares RemoteException because, when reached through a Proxy, it is a blocking
 * cross-process call that can fail if the receiving process dies.
 */
public interface IAccountManagerResponse extends IInterface {
    void onError(String errorCode, String errorMsg) throws RemoteException;

    void onGetUser(UserBean userBean) throws RemoteException;

    void onGetUserJson(String userJson) throws RemoteException;

    void onLogin(Token token) throws RemoteException;

    void onLoginOut() throws RemoteException;

    void onTokenRefresh(Token token) throws RemoteException;

    public static abstract class Stub extends Binder implements IAccountManagerResponse {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact; if the two sides disagree, enforceInterface throws a SecurityException
         * instead of dispatching.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.IAccountManagerResponse";
        /**
         * These codes are the wire identifiers shared with every peer built against this
         * interface. They do not follow declaration order (onLogin is 1, onError is 5), and
         * renumbering any of them makes old and new peers call the wrong method.
         */
        static final int TRANSACTION_onError = 5;
        static final int TRANSACTION_onGetUser = 4;
        static final int TRANSACTION_onGetUserJson = 6;
        static final int TRANSACTION_onLogin = 1;
        static final int TRANSACTION_onLoginOut = 3;
        static final int TRANSACTION_onTokenRefresh = 2;

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface in the same
         * process hand back this object instead of a Proxy.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. If the binder belongs to this process, the Stub itself is
         * returned and calls run directly without marshalling. Otherwise, including when the local
         * object is not an IAccountManagerResponse, the binder is wrapped in a new Proxy.
         */
        public static IAccountManagerResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountManagerResponse)) {
                return new Proxy(iBinder);
            }
            return (IAccountManagerResponse) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query, so it is answered before
            // the switch and without checking an interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onLogin:
                    // Every case checks the token first and then reads arguments in the same order
                    // the matching Proxy method wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag written by the Proxy: nonzero means a
                    // Token follows in the parcel, 0 means the caller passed null and nothing
                    // follows.
                    onLogin(data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null);
                    // Marks success in the reply so that the Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onTokenRefresh:
                    data.enforceInterface(DESCRIPTOR);
                    onTokenRefresh(data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoginOut:
                    data.enforceInterface(DESCRIPTOR);
                    onLoginOut();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetUser:
                    data.enforceInterface(DESCRIPTOR);
                    onGetUser(data.readInt() != 0 ? UserBean.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    // The first string read is the error code and the second is the message,
                    // matching the write order in Proxy.onError.
                    onError(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onGetUserJson:
                    data.enforceInterface(DESCRIPTOR);
                    onGetUserJson(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not listed here go to Binder's handling; a false result reaches the
                    // calling Proxy and triggers its default-implementation fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Marshals each call into a Parcel and sends it through mRemote; it holds no other state.
         */
        private static class Proxy implements IAccountManagerResponse {
            /**
             * Process-wide fallback shared by every Proxy instance, assigned only through
             * Stub.setDefaultImpl.
             */
            public static IAccountManagerResponse sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onLogin(Token token) throws RemoteException {
                // Both parcels come from the framework pool and are recycled in the finally block,
                // even when transact throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first because the Stub's enforceInterface consumes
                    // it before reading any argument.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes this a synchronous call that blocks until the remote side
                    // returns. If the remote handled the code, or no default exists, readException
                    // rethrows any exception the remote reported. Only when the remote returns
                    // false and a default is set is the call redirected locally; for example, a
                    // peer that does not know code 1 makes the default's onLogin run with the same
                    // token.
                    if (this.mRemote.transact(TRANSACTION_onLogin, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onLogin(token);
                    }
                } finally {
                    // The reply is recycled before the data parcel; neither may be touched after
                    // this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onTokenRefresh(Token token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (token != null) {
                        data.writeInt(1);
                        token.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_onTokenRefresh, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onTokenRefresh(token);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onLoginOut() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // onLoginOut carries no arguments, so the parcel holds only the interface
                    // token.
                    if (this.mRemote.transact(TRANSACTION_onLoginOut, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onLoginOut();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onGetUser(UserBean userBean) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (userBean != null) {
                        data.writeInt(1);
                        userBean.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_onGetUser, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onGetUser(userBean);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onError(String errorCode, String errorMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The write order must match the Stub's two readString calls; swapping these
                    // lines would swap code and message at the receiver.
                    data.writeString(errorCode);
                    data.writeString(errorMsg);
                    if (this.mRemote.transact(TRANSACTION_onError, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onError(errorCode, errorMsg);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // cn.mellator.user.IAccountManagerResponse
            public void onGetUserJson(String userJson) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(userJson);
                    if (this.mRemote.transact(TRANSACTION_onGetUserJson, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onGetUserJson(userJson);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * One-shot setter: once a default is stored, any further call throws, even one passing
         * null. With nothing stored yet, null returns false and stores nothing, while a non-null
         * impl is stored and returns true.
         */
        public static boolean setDefaultImpl(IAccountManagerResponse impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        /**
         * Returns null until setDefaultImpl has stored a non-null implementation.
         */
        public static IAccountManagerResponse getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation of all six callbacks that can serve as a base class or as a default
     * implementation.
     */
    public static class Default implements IAccountManagerResponse {
        @Override // cn.mellator.user.IAccountManagerResponse
        public void onLogin(Token token) throws RemoteException {
        }

        @Override // cn.mellator.user.IAccountManagerResponse
        public void onTokenRefresh(Token token) throws RemoteException {
        }

        @Override // cn.mellator.user.IAccountManagerResponse
        public void onLoginOut() throws RemoteException {
        }

        @Override // cn.mellator.user.IAccountManagerResponse
        public void onGetUser(UserBean userBean) throws RemoteException {
        }

        @Override // cn.mellator.user.IAccountManagerResponse
        public void onError(String errorCode, String errorMsg) throws RemoteException {
        }

        @Override // cn.mellator.user.IAccountManagerResponse
        public void onGetUserJson(String userJson) throws RemoteException {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            // Returning null means this object has no binder and cannot be sent to another
            // process.
            return null;
        }
    }
}
