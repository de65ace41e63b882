/*
 * Defines a cross-process account API over Android Binder. A caller's Proxy writes each call's
 * arguments into a Parcel behind an interface token and sends it with a fixed transaction code. On
 * the service side, Stub.onTransact checks the token, reads the arguments back in the same order
 * and dispatches to the abstract methods. Only isAuth, getCacheToken and getCacheUser carry a
 * value back in the reply; several void calls instead pass a callback binder. Nullable Parcelables
 * travel as a 1/0 presence int followed by the object's fields, so the write order in Proxy and
 * the read order in onTransact must match for every code.
 */
package cn.mellator.user;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;

/**
 * The account service's binder interface, in the AIDL shape of IAccountManagerResponse: the
 * service implements Stub (AccountBinder), a client gets it back through Stub.asInterface.
 */
public interface IAccountManager extends IInterface {
    /**
     * Answered synchronously: the reply carries an int, 1 for true and 0 for false.
     */
    boolean isAuth() throws RemoteException;

    void getLoginUserInfo(String appKey, String packageName, LoginResponse response) throws RemoteException;

    void getLoginQRCode(int type, String appKey, String packageName, LoginQrCodeResponse response) throws RemoteException;

    void loginOut(LogoutResponse response) throws RemoteException;

    void requestAuth(String appKey, String packageName) throws RemoteException;

    void requestScanLoginResult(String code, LoginResponse response) throws RemoteException;

    void refreshToken(TokenRefreshResponse response) throws RemoteException;

    void getVerificationCode(String email, VerificationCodeResponse response) throws RemoteException;

    void loginByAccount(String email, String code, String appKey, String packageName, LoginResponse response) throws RemoteException;

    /**
     * Both strings are sent as they are, token first and user second, and onTransact reads them
     * back in that order.
     */
    void syncTokenAndUser(String tokenJson, String userJson) throws RemoteException;

    void syncUser(String userJson) throws RemoteException;

    Token getCacheToken() throws RemoteException;

    UserBean getCacheUser() throws RemoteException;

    void syncAuthPackageName(String packageName) throws RemoteException;

    /**
     * Either argument may be null; each one travels behind its own presence int, so a null user
     * does not shift the token's fields.
     */
    void syncData(UserBean user, Token token) throws RemoteException;

    void addLoginResponse(IAccountManagerResponse response) throws RemoteException;

    void removeLoginResponse(IAccountManagerResponse response) throws RemoteException;

    /**
     * Service-side base class: a subclass supplies the method bodies, and onTransact turns
     * incoming transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements IAccountManager {
        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.IAccountManager";
        /**
         * The codes run contiguously from 1 to 17. The range check in onTransact uses isAuth as
         * the lowest and removeLoginResponse as the highest, so a new code must fall inside that
         * range or the bounds must change with it.
         */
        static final int TRANSACTION_isAuth = 1;
        static final int TRANSACTION_getLoginUserInfo = 2;
        static final int TRANSACTION_getLoginQRCode = 3;
        static final int TRANSACTION_loginOut = 4;
        static final int TRANSACTION_requestAuth = 5;
        static final int TRANSACTION_requestScanLoginResult = 6;
        static final int TRANSACTION_refreshToken = 7;
        static final int TRANSACTION_getVerificationCode = 8;
        static final int TRANSACTION_loginByAccount = 9;
        static final int TRANSACTION_syncTokenAndUser = 10;
        static final int TRANSACTION_syncUser = 11;
        static final int TRANSACTION_getCacheToken = 12;
        static final int TRANSACTION_getCacheUser = 13;
        static final int TRANSACTION_syncAuthPackageName = 14;
        static final int TRANSACTION_syncData = 15;
        static final int TRANSACTION_addLoginResponse = 16;
        static final int TRANSACTION_removeLoginResponse = 17;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process yields the Stub itself, so calls
         * skip parceling. Any other binder is wrapped in a Proxy that forwards each call across
         * processes.
         */
        public static IAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccountManager) {
                return (IAccountManager) iin;
            }
            return new Proxy(obj);
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The descriptor query is answered before any token check, since it carries no
            // interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..17 go to Binder's default handling before enforceInterface, so they
            // are not required to carry this interface's token.
            if (code < TRANSACTION_isAuth || code > TRANSACTION_removeLoginResponse) {
                return super.onTransact(code, data, reply, flags);
            }
            // The call is rejected with an exception when the token in the Parcel is not
            // DESCRIPTOR; this happens before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // Value-returning cases write their own reply and return early; the void cases
                // break out to the shared writeNoException at the end.
                case TRANSACTION_isAuth:
                    boolean auth = isAuth();
                    reply.writeNoException();
                    reply.writeInt(auth ? 1 : 0);
                    return true;
                case TRANSACTION_getLoginUserInfo:
                    // Reads appKey, then packageName, then the callback binder, the same order
                    // Proxy.getLoginUserInfo writes them. A null binder becomes a null callback
                    // through asInterface.
                    getLoginUserInfo(data.readString(), data.readString(),
                            LoginResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_getLoginQRCode:
                    getLoginQRCode(data.readInt(), data.readString(), data.readString(),
                            LoginQrCodeResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_loginOut:
                    loginOut(LogoutResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_requestAuth:
                    requestAuth(data.readString(), data.readString());
                    break;
                case TRANSACTION_requestScanLoginResult:
                    requestScanLoginResult(data.readString(),
                            LoginResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_refreshToken:
                    refreshToken(TokenRefreshResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_getVerificationCode:
                    getVerificationCode(data.readString(),
                            VerificationCodeResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_loginByAccount:
                    loginByAccount(data.readString(), data.readString(), data.readString(), data.readString(),
                            LoginResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_syncTokenAndUser:
                    syncTokenAndUser(data.readString(), data.readString());
                    break;
                case TRANSACTION_syncUser:
                    syncUser(data.readString());
                    break;
                case TRANSACTION_getCacheToken:
                    Token token = getCacheToken();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is a
                    // return value; Proxy.getCacheToken reads the presence int and then the Token.
                    writeParcelable(reply, token, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_getCacheUser:
                    UserBean user = getCacheUser();
                    reply.writeNoException();
                    writeParcelable(reply, user, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_syncAuthPackageName:
                    syncAuthPackageName(data.readString());
                    break;
                case TRANSACTION_syncData:
                    // Mirrors Proxy.syncData: user first, then token, each preceded by a presence
                    // int. For example, a reply with 0 then 1 gives a null user and a Token read
                    // from the remaining fields.
                    UserBean syncUser = data.readInt() != 0 ? UserBean.CREATOR.createFromParcel(data) : null;
                    Token syncToken = data.readInt() != 0 ? Token.CREATOR.createFromParcel(data) : null;
                    syncData(syncUser, syncToken);
                    break;
                case TRANSACTION_addLoginResponse:
                    addLoginResponse(IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
                // Only removeLoginResponse can reach this branch, because the range check already
                // excluded every code outside 1..17 and each other code has its own case.
                default:
                    removeLoginResponse(IAccountManagerResponse.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            // For the void calls, this empty exception header is what Proxy's reply.readException
            // consumes before the reply is recycled.
            reply.writeNoException();
            return true;
        }

        /**
         * Writes 1 followed by the object's fields, or a single 0 for null. Every reader checks
         * readInt() != 0 before calling CREATOR.createFromParcel.
         */
        private static void writeParcelable(Parcel parcel, Parcelable value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * A null callback is sent as a null binder, which asInterface on the Stub side turns back
         * into a null callback.
         */
        private static IBinder binderOf(IInterface callback) {
            return callback != null ? callback.asBinder() : null;
        }

        /**
         * Caller-side implementation: each method builds a Parcel, transacts with flags 0 so the
         * caller blocks until the service replies, and recycles both Parcels.
         */
        private static class Proxy implements IAccountManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The token goes in first because enforceInterface reads it before any argument.
             */
            private Parcel obtainData() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** Sends the call and returns the reply, positioned after the exception header. */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                // The data Parcel is recycled in finally on every path. The reply is recycled here
                // only when the call fails; on success, ownership passes to the caller, who must
                // recycle it. readException rethrows an exception that the service side wrote into
                // the reply.
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Used by the void methods: the reply holds nothing after the exception header, so it
             * is recycled at once.
             */
            private void call(int code, Parcel data) throws RemoteException {
                transact(code, data).recycle();
            }

            @Override
            public boolean isAuth() throws RemoteException {
                Parcel reply = transact(TRANSACTION_isAuth, obtainData());
                try {
                    // A reply int of 1 gives true and 0 gives false; any other nonzero value also
                    // gives true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void getLoginUserInfo(String appKey, String packageName, LoginResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(appKey);
                data.writeString(packageName);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_getLoginUserInfo, data);
            }

            @Override
            public void getLoginQRCode(int type, String appKey, String packageName, LoginQrCodeResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeInt(type);
                data.writeString(appKey);
                data.writeString(packageName);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_getLoginQRCode, data);
            }

            @Override
            public void loginOut(LogoutResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_loginOut, data);
            }

            @Override
            public void requestAuth(String appKey, String packageName) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(appKey);
                data.writeString(packageName);
                call(TRANSACTION_requestAuth, data);
            }

            @Override
            public void requestScanLoginResult(String code, LoginResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(code);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_requestScanLoginResult, data);
            }

            @Override
            public void refreshToken(TokenRefreshResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_refreshToken, data);
            }

            @Override
            public void getVerificationCode(String email, VerificationCodeResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(email);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_getVerificationCode, data);
            }

            @Override
            public void loginByAccount(String email, String code, String appKey, String packageName, LoginResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(email);
                data.writeString(code);
                data.writeString(appKey);
                data.writeString(packageName);
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_loginByAccount, data);
            }

            @Override
            public void syncTokenAndUser(String tokenJson, String userJson) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(tokenJson);
                data.writeString(userJson);
                call(TRANSACTION_syncTokenAndUser, data);
            }

            @Override
            public void syncUser(String userJson) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(userJson);
                call(TRANSACTION_syncUser, data);
            }

            @Override
            public Token getCacheToken() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getCacheToken, obtainData());
                try {
                    // Null when the Stub wrote presence 0 for a null cached token; otherwise the
                    // Token is rebuilt from the following fields.
                    return reply.readInt() != 0 ? Token.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public UserBean getCacheUser() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getCacheUser, obtainData());
                try {
                    return reply.readInt() != 0 ? UserBean.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void syncAuthPackageName(String packageName) throws RemoteException {
                Parcel data = obtainData();
                data.writeString(packageName);
                call(TRANSACTION_syncAuthPackageName, data);
            }

            @Override
            public void syncData(UserBean user, Token token) throws RemoteException {
                Parcel data = obtainData();
                // Arguments are written with flags 0, whereas the Stub writes return values with
                // PARCELABLE_WRITE_RETURN_VALUE. The user goes before the token, matching the read
                // order in onTransact.
                writeParcelable(data, user, 0);
                writeParcelable(data, token, 0);
                call(TRANSACTION_syncData, data);
            }

            @Override
            public void addLoginResponse(IAccountManagerResponse response) throws RemoteException {
                Parcel data = obtainData();
                // The callback is sent as its binder; on the service side, a callback from another
                // process arrives as a proxy object rather than the caller's own instance.
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_addLoginResponse, data);
            }

            @Override
            public void removeLoginResponse(IAccountManagerResponse response) throws RemoteException {
                Parcel data = obtainData();
                data.writeStrongBinder(binderOf(response));
                call(TRANSACTION_removeLoginResponse, data);
            }
        }
    }
}
