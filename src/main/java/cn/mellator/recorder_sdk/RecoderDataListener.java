package cn.mellator.recorder_sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback of a RecorderService client: the answers to its requests and the live stream status.
 */
public interface RecoderDataListener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements RecoderDataListener {
        private static final String DESCRIPTOR = "cn.mellator.recorder_sdk.RecoderDataListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In this process the Stub itself is returned; across processes a Proxy wraps the binder.
         */
        public static RecoderDataListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RecoderDataListener))) {
                return ((RecoderDataListener) iin);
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_uploadStartLiveStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.uploadStartLiveStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    List<String> _arg1 = data.createStringArrayList();
                    List<String> _arg2 = data.createStringArrayList();
                    this.setFileList(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setRecorderStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.setRecorderStatus(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDownloadedFilePath: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.setDownloadedFilePath(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadRemotePhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.uploadRemotePhoto(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_uploadRecordVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.uploadRecordVideo(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RecoderDataListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void uploadStartLiveStatus(int liveStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(liveStatus);
                    mRemote.transact(Stub.TRANSACTION_uploadStartLiveStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(videoList);
                    _data.writeStringList(lockVideoList);
                    _data.writeStringList(photoList);
                    mRemote.transact(Stub.TRANSACTION_setFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRecorderStatus(boolean status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((status) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setRecorderStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDownloadedFilePath(String filePath, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_setDownloadedFilePath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadRemotePhoto(String filePath, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_uploadRemotePhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void uploadRecordVideo(String filePath, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(filePath);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_uploadRecordVideo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes follow the order of the methods; both sides must agree on it.
         */
        static final int TRANSACTION_uploadStartLiveStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setFileList = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setRecorderStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setDownloadedFilePath = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_uploadRemotePhoto = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_uploadRecordVideo = (IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    void uploadStartLiveStatus(int liveStatus) throws RemoteException;

    void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException;

    void setRecorderStatus(boolean status) throws RemoteException;

    void setDownloadedFilePath(String filePath, String type) throws RemoteException;

    void uploadRemotePhoto(String filePath, String type) throws RemoteException;

    void uploadRecordVideo(String filePath, String type) throws RemoteException;
}
