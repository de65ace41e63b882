package cn.mellator.recorder_sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The recorder's remote-live and remote-file interface for the phone-side client: the client sets
 * requests (flags the camera service serves on its next frame) and gets the answers through its
 * registered RecoderDataListener. RecorderAidlService serves it; RecorderManager holds it in process.
 */
public interface RecorderService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements RecorderService {
        private static final String DESCRIPTOR = "cn.mellator.recorder_sdk.RecorderService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In this process the Stub itself is returned; across processes a Proxy wraps the binder.
         */
        public static RecorderService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RecorderService))) {
                return ((RecorderService) iin);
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
                case TRANSACTION_registerRecorderDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    RecoderDataListener _arg0 = RecoderDataListener.Stub.asInterface(data.readStrongBinder());
                    this.registerRecorderDataListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterRecorderDataListener: {
                    data.enforceInterface(DESCRIPTOR);
                    RecoderDataListener _arg0 = RecoderDataListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterRecorderDataListener(_arg0);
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
                case TRANSACTION_setLiveCodeStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    long _arg1 = data.readLong();
                    this.setLiveCodeStreaming(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPublishUrl: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setPublishUrl(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopStreaming();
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
                case TRANSACTION_isUploadFileList: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isUploadFileList(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isUploadSelectedFile: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isUploadSelectedFile(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setSelectedFileName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.setSelectedFileName(_arg0, _arg1);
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
                case TRANSACTION_isLockVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isLockVideo(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLockVideoName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setLockVideoName(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isRemotePhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isRemotePhoto(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isChangeCamera: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isChangeCamera(_arg0);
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
                case TRANSACTION_isRecordVideo: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.isRecordVideo(_arg0);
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

        private static class Proxy implements RecorderService {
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
            public void registerRecorderDataListener(RecoderDataListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerRecorderDataListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterRecorderDataListener(RecoderDataListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_unregisterRecorderDataListener, _data, _reply, 0);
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
            public void setLiveCodeStreaming(byte[] data, long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeLong(timestamp);
                    mRemote.transact(Stub.TRANSACTION_setLiveCodeStreaming, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPublishUrl(String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_setPublishUrl, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopStreaming() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stopStreaming, _data, _reply, 0);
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
            public void isUploadFileList(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isUploadFileList, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void isUploadSelectedFile(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isUploadSelectedFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setSelectedFileName(String fileName, String type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fileName);
                    _data.writeString(type);
                    mRemote.transact(Stub.TRANSACTION_setSelectedFileName, _data, _reply, 0);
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
            public void isLockVideo(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isLockVideo, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLockVideoName(String lockVideoName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(lockVideoName);
                    mRemote.transact(Stub.TRANSACTION_setLockVideoName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void isRemotePhoto(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isRemotePhoto, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void isChangeCamera(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isChangeCamera, _data, _reply, 0);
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
            public void isRecordVideo(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((value) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_isRecordVideo, _data, _reply, 0);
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
        static final int TRANSACTION_registerRecorderDataListener = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterRecorderDataListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setFileList = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setLiveCodeStreaming = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setPublishUrl = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_stopStreaming = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setRecorderStatus = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_isUploadFileList = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_isUploadSelectedFile = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setSelectedFileName = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setDownloadedFilePath = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_isLockVideo = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setLockVideoName = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_isRemotePhoto = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_isChangeCamera = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_uploadRemotePhoto = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_isRecordVideo = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_uploadRecordVideo = (IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    /**
     * 1 while the live stream runs, 2 once it has stopped.
     */
    void uploadStartLiveStatus(int liveStatus) throws RemoteException;

    void registerRecorderDataListener(RecoderDataListener listener) throws RemoteException;

    void unregisterRecorderDataListener(RecoderDataListener listener) throws RemoteException;

    void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException;

    /**
     * One 960x540 YV12 camera frame for the live stream, with its time in nanoseconds.
     */
    void setLiveCodeStreaming(byte[] data, long timestamp) throws RemoteException;

    /**
     * Starts pushing the live stream to this RTMP address.
     */
    void setPublishUrl(String url) throws RemoteException;

    void stopStreaming() throws RemoteException;

    void setRecorderStatus(boolean status) throws RemoteException;

    /**
     * The client asks for the file lists.
     */
    void isUploadFileList(boolean value) throws RemoteException;

    /**
     * The client asks for the file named by setSelectedFileName.
     */
    void isUploadSelectedFile(boolean value) throws RemoteException;

    void setSelectedFileName(String fileName, String type) throws RemoteException;

    void setDownloadedFilePath(String filePath, String type) throws RemoteException;

    void isLockVideo(boolean value) throws RemoteException;

    void setLockVideoName(String lockVideoName) throws RemoteException;

    /**
     * The client asks for a photo.
     */
    void isRemotePhoto(boolean value) throws RemoteException;

    /**
     * The client asks to switch between the front and rear camera.
     */
    void isChangeCamera(boolean value) throws RemoteException;

    void uploadRemotePhoto(String filePath, String type) throws RemoteException;

    /**
     * The client asks for a short clip.
     */
    void isRecordVideo(boolean value) throws RemoteException;

    void uploadRecordVideo(String filePath, String type) throws RemoteException;
}
