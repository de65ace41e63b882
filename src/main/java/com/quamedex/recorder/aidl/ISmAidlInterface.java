/*
 * Binder contract with two calls, sendCmd and response, each carrying an int and a string. Stub
 * runs in the serving process: it registers itself under DESCRIPTOR, and onTransact unpacks each
 * parcel and calls the matching method. Proxy runs in the caller: it packs the token, the int and
 * the string into a parcel and waits on transact for the reply. asInterface chooses between them,
 * so a caller in the same process skips parceling.
 */
package com.quamedex.recorder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmAidlInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISmAidlInterface {
        /**
         * Written as the interface token on every call and checked by enforceInterface, so both
         * sides must use the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.fvsm.camera.ISmAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface find this
            // object when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.fvsm.camera.ISmAidlInterface interface,
         * generating a proxy if needed.
         */
        public static ISmAidlInterface asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // returned as it is instead of being wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ISmAidlInterface))) {
                return ((ISmAidlInterface) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets the binder framework ask which interface this binder implements, without
                // calling either method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendCmd: {
                    // The reads must follow the proxy's write order: token, then int, then string.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.sendCmd(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_response: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.response(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISmAidlInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendCmd(int cmd, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeString(data);
                    // Flag 0 makes the call wait for the reply. readException rethrows an
                    // exception raised by the remote method, and the finally block returns both
                    // parcels to the pool even when transact throws.
                    mRemote.transact(Stub.TRANSACTION_sendCmd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void response(int cmd, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cmd);
                    _data.writeString(data);
                    mRemote.transact(Stub.TRANSACTION_response, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and a proxy and a stub that disagree on
         * them would call the wrong method.
         */
        static final int TRANSACTION_sendCmd = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_response = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    void sendCmd(int cmd, String data) throws RemoteException;

    void response(int cmd, String data) throws RemoteException;
}
