/*
 * Delivers the outcome of a QR-code login request across processes. The sending side holds a Proxy
 * and calls onGetQrCode or onError, and the receiving side's Stub subclass gets these calls
 * through onTransact. Each call transacts with flags 0, so the sender waits until the receiver's
 * method has returned.
 */
package cn.mellator.user.response;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LoginQrCodeResponse extends IInterface {

    /**
     * @param qrcode    the text the QR image encodes
     * @param code      the key the scan result is polled with
     * @param expiresIn seconds the code stays valid
     */
    void onGetQrCode(String qrcode, String code, int expiresIn) throws RemoteException;

    void onError(String code) throws RemoteException;

    public static abstract class Stub extends Binder implements LoginQrCodeResponse {
        /**
         * Proxy writes this string as the interface token, and each case in onTransact checks it
         * before reading arguments.
         */
        private static final String DESCRIPTOR = "cn.mellator.user.response.LoginQrCodeResponse";
        static final int TRANSACTION_onGetQrCode = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static LoginQrCodeResponse asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Any binder whose local interface is missing or of another type is wrapped in a
            // Proxy; a same-process Stub is returned as itself.
            if (iin == null || !(iin instanceof LoginQrCodeResponse)) {
                return new Proxy(obj);
            }
            return (LoginQrCodeResponse) iin;
        }

        @Override // android.os.Binder, android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Here the token is checked inside each known case rather than once up front; unknown
            // codes fall through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onGetQrCode:
                    data.enforceInterface(DESCRIPTOR);
                    onGetQrCode(data.readString(), data.readString(), data.readInt());
                    break;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError(data.readString());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements LoginQrCodeResponse {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Both Parcels are recycled in finally, even when transact or readException throws;
             * the reply carries nothing but the exception header.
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

            @Override // cn.mellator.user.response.LoginQrCodeResponse
            public void onGetQrCode(String qrcode, String code, int expiresIn) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(qrcode);
                data.writeString(code);
                // The int goes after the two strings, because onTransact reads readString,
                // readString, then readInt in that order.
                data.writeInt(expiresIn);
                call(TRANSACTION_onGetQrCode, data);
            }

            @Override // cn.mellator.user.response.LoginQrCodeResponse
            public void onError(String code) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(code);
                call(TRANSACTION_onError, data);
            }
        }
    }
}
