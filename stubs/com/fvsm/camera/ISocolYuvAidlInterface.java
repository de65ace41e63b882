/*
 * Stand-in for the recorder camera SDK's AIDL service interface for client apps
 * (com.fvsm.camera.ISocolYuvAidlInterface), written like the app's own ISmAidlInterface: frames in
 * shared memory, the device state, and JSON requests. AshService implements the Stub.
 */
package com.fvsm.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISocolYuvAidlInterface extends IInterface {

    abstract class Stub extends Binder implements ISocolYuvAidlInterface {
        private static final String DESCRIPTOR = "com.fvsm.camera.ISocolYuvAidlInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ISocolYuvAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ISocolYuvAidlInterface) {
                return (ISocolYuvAidlInterface) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_init || code > TRANSACTION_requestOption) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_init:
                    this.init(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_getParcelFileDescriptor: {
                    ParcelFileDescriptor pfd = this.getParcelFileDescriptor();
                    reply.writeNoException();
                    if (pfd != null) {
                        reply.writeInt(1);
                        pfd.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case TRANSACTION_getParcelFileLength: {
                    int length = this.getParcelFileLength();
                    reply.writeNoException();
                    reply.writeInt(length);
                    break;
                }
                case TRANSACTION_setCallback:
                    this.setCallback(IAidlDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_setStatus:
                    this.setStatus(data.readInt());
                    reply.writeNoException();
                    break;
                case TRANSACTION_unInit:
                    this.unInit();
                    reply.writeNoException();
                    break;
                case TRANSACTION_syncDevState:
                    this.syncDevState();
                    reply.writeNoException();
                    break;
                case TRANSACTION_sendData: {
                    byte[] bytes = data.createByteArray();
                    String str = data.readString();
                    int type = data.readInt();
                    this.sendData(bytes, str, type, data.readString());
                    reply.writeNoException();
                    break;
                }
                default:
                    this.requestOption(data.readString());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        private static class Proxy implements ISocolYuvAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(int width, int height, int fps) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(width);
                data.writeInt(height);
                data.writeInt(fps);
                call(TRANSACTION_init, data).recycle();
            }

            @Override
            public ParcelFileDescriptor getParcelFileDescriptor() throws RemoteException {
                Parcel reply = call(TRANSACTION_getParcelFileDescriptor, obtain());
                try {
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getParcelFileLength() throws RemoteException {
                Parcel reply = call(TRANSACTION_getParcelFileLength, obtain());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setCallback(IAidlDataCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_setCallback, data).recycle();
            }

            @Override
            public void setStatus(int state) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(state);
                call(TRANSACTION_setStatus, data).recycle();
            }

            @Override
            public void unInit() throws RemoteException {
                call(TRANSACTION_unInit, obtain()).recycle();
            }

            @Override
            public void syncDevState() throws RemoteException {
                call(TRANSACTION_syncDevState, obtain()).recycle();
            }

            @Override
            public void sendData(byte[] bytes, String strData, int type, String jsonRequest) throws RemoteException {
                Parcel data = obtain();
                data.writeByteArray(bytes);
                data.writeString(strData);
                data.writeInt(type);
                data.writeString(jsonRequest);
                call(TRANSACTION_sendData, data).recycle();
            }

            @Override
            public void requestOption(String jsonRequest) throws RemoteException {
                Parcel data = obtain();
                data.writeString(jsonRequest);
                call(TRANSACTION_requestOption, data).recycle();
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /** A blocking two-way call; the caller reads and recycles the reply. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }
        }

        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getParcelFileDescriptor = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getParcelFileLength = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unInit = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_syncDevState = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_sendData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_requestOption = IBinder.FIRST_CALL_TRANSACTION + 8;
    }

    void init(int width, int height, int fps) throws RemoteException;

    ParcelFileDescriptor getParcelFileDescriptor() throws RemoteException;

    int getParcelFileLength() throws RemoteException;

    void setCallback(IAidlDataCallback callback) throws RemoteException;

    void setStatus(int state) throws RemoteException;

    void unInit() throws RemoteException;

    void syncDevState() throws RemoteException;

    void sendData(byte[] data, String strData, int type, String jsonRequest) throws RemoteException;

    void requestOption(String jsonRequest) throws RemoteException;
}
