/*
 * Stand-in for the recorder camera SDK's AIDL callback to client apps
 * (com.fvsm.camera.IAidlDataCallback), written like the app's own ISmAidlInterface: a frame in
 * shared memory, the device state, and replies to requests.
 */
package com.fvsm.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlDataCallback extends IInterface {

    abstract class Stub extends Binder implements IAidlDataCallback {
        private static final String DESCRIPTOR = "com.fvsm.camera.IAidlDataCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAidlDataCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAidlDataCallback) {
                return (IAidlDataCallback) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    data.enforceInterface(DESCRIPTOR);
                    this.callback(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_receiveDevState: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] state = data.createByteArray();
                    String fdError = data.readString();
                    String cmdFdError = data.readString();
                    boolean isInit = data.readInt() != 0;
                    boolean isPreviewing = data.readInt() != 0;
                    this.receiveDevState(state, fdError, cmdFdError, isInit, isPreviewing, data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_replyOption:
                    data.enforceInterface(DESCRIPTOR);
                    this.replyOption(data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAidlDataCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void callback(int offset, int length, int yuvType, int width, int height) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(offset);
                data.writeInt(length);
                data.writeInt(yuvType);
                data.writeInt(width);
                data.writeInt(height);
                call(TRANSACTION_callback, data);
            }

            @Override
            public void receiveDevState(byte[] state, String fdError, String cmdFdError, boolean isInit,
                                        boolean isPreviewing, String extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeByteArray(state);
                data.writeString(fdError);
                data.writeString(cmdFdError);
                data.writeInt(isInit ? 1 : 0);
                data.writeInt(isPreviewing ? 1 : 0);
                data.writeString(extra);
                call(TRANSACTION_receiveDevState, data);
            }

            @Override
            public void replyOption(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(json);
                call(TRANSACTION_replyOption, data);
            }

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
        }

        static final int TRANSACTION_callback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_receiveDevState = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_replyOption = IBinder.FIRST_CALL_TRANSACTION + 2;
    }

    void callback(int offset, int length, int yuvType, int width, int height) throws RemoteException;

    void receiveDevState(byte[] state, String fdError, String cmdFdError, boolean isInit, boolean isPreviewing,
                         String data) throws RemoteException;

    void replyOption(String json) throws RemoteException;
}
