/*
 * Lets a client and the recorder side call each other across processes through one binder. Proxy
 * turns each call into a Parcel, the interface token then the arguments in declaration order, and
 * blocks in transact; Stub.onTransact on the receiving side checks the token, reads the values
 * back in that order and runs the method, and the reply carries only an exception header. Listener
 * registration passes a RecoderDataListener's binder inside the Parcel, which the receiver wraps
 * with RecoderDataListener.Stub.asInterface, so results can be sent back through that listener's
 * own Proxy. Every method returns void.
 */
package cn.mellator.recorder_sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * The binder RecorderAidlService hands to a client: live streaming, listener registration, the
 * client's requests to the recorder, and the results the recorder sends back to the listeners.
 * Written like the app's ISmAidlInterface; the transaction codes follow the order of the methods
 * in RecorderAidlService's stub.
 */
public interface RecorderService extends IInterface {

    abstract class Stub extends Binder implements RecorderService {
        /**
         * Token written at the head of every Parcel and checked on arrival; it differs from
         * RecoderDataListener's, so a Parcel meant for one is refused by the other.
         */
        private static final String DESCRIPTOR = "cn.mellator.recorder_sdk.RecorderService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * For a binder owned by this process the Stub itself is returned and calls are plain Java
         * calls, so a frame array passed to setLiveCodeStreaming is the caller's own array, not a
         * copy; otherwise a Proxy parcels every call.
         */
        public static RecorderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RecorderService) {
                return (RecorderService) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case checks the token before reading arguments, then reads them in the Proxy's
            // write order and writes an empty success reply.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_uploadStartLiveStatus:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadStartLiveStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerRecorderDataListener:
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder returns the binder the client wrote; asInterface makes it a
                    // Proxy for a client in another process or hands back the client's own Stub
                    // in-process, and a null written by the Proxy stays null.
                    this.registerRecorderDataListener(RecoderDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterRecorderDataListener:
                    data.enforceInterface(DESCRIPTOR);
                    // A given remote listener arrives as the same binder each time, but each
                    // arrival wraps it in a new Proxy, so matching this against an earlier
                    // register means comparing asBinder() values, not listener objects.
                    this.unregisterRecorderDataListener(RecoderDataListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFileList:
                    data.enforceInterface(DESCRIPTOR);
                    // The three lists come in write order, videos, locked videos, photos; a list
                    // sent as null is read as null.
                    this.setFileList(data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLiveCodeStreaming:
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns a new array of exactly the sent length, or null if
                    // null was sent; the timestamp follows the array because that is the order the
                    // Proxy wrote them.
                    this.setLiveCodeStreaming(data.createByteArray(), data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setPublishUrl:
                    data.enforceInterface(DESCRIPTOR);
                    this.setPublishUrl(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopStreaming:
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments: the Parcel holds only the token.
                    this.stopStreaming();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRecorderStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans arrive as ints; the Proxy sends 1 or 0, and any nonzero value reads
                    // as true.
                    this.setRecorderStatus(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isUploadFileList:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag cases from here through isRecordVideo all decode the same way and
                    // call through with no value in the reply.
                    this.isUploadFileList(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isUploadSelectedFile:
                    data.enforceInterface(DESCRIPTOR);
                    this.isUploadSelectedFile(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setSelectedFileName:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the first string is fileName and
                    // the second type.
                    this.setSelectedFileName(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDownloadedFilePath:
                    data.enforceInterface(DESCRIPTOR);
                    this.setDownloadedFilePath(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isLockVideo:
                    data.enforceInterface(DESCRIPTOR);
                    this.isLockVideo(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLockVideoName:
                    data.enforceInterface(DESCRIPTOR);
                    // A single string; null written by the sender reads back as null.
                    this.setLockVideoName(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRemotePhoto:
                    data.enforceInterface(DESCRIPTOR);
                    this.isRemotePhoto(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isChangeCamera:
                    data.enforceInterface(DESCRIPTOR);
                    this.isChangeCamera(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_uploadRemotePhoto:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadRemotePhoto(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRecordVideo:
                    data.enforceInterface(DESCRIPTOR);
                    this.isRecordVideo(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_uploadRecordVideo:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadRecordVideo(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            // Codes outside FIRST_CALL_TRANSACTION through FIRST_CALL_TRANSACTION + 18, other than
            // the interface query above, reach Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RecorderService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Starts each Parcel with the token so that onTransact's enforceInterface passes.
             */
            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Owns data from here: both Parcels are recycled even if transact or readException
             * throws, so callers must not reuse data.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 blocks until the far side's onTransact returns; a failure reported
                    // in the reply is rethrown by readException on this side.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadStartLiveStatus(int liveStatus) throws RemoteException {
                Parcel data = begin();
                data.writeInt(liveStatus);
                call(TRANSACTION_uploadStartLiveStatus, data);
            }

            @Override
            public void registerRecorderDataListener(RecoderDataListener listener) throws RemoteException {
                Parcel data = begin();
                // A null listener is sent as a null binder rather than failing here; the receiver
                // then passes null to its implementation.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerRecorderDataListener, data);
            }

            @Override
            public void unregisterRecorderDataListener(RecoderDataListener listener) throws RemoteException {
                Parcel data = begin();
                // Sends the same binder the register call sent, which is what lets the far side
                // recognise the listener.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_unregisterRecorderDataListener, data);
            }

            @Override
            public void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException {
                Parcel data = begin();
                // Write order fixes read order: videos, locked videos, photos, each possibly null.
                data.writeStringList(videoList);
                data.writeStringList(lockVideoList);
                data.writeStringList(photoList);
                call(TRANSACTION_setFileList, data);
            }

            @Override
            public void setLiveCodeStreaming(byte[] frame, long timestamp) throws RemoteException {
                Parcel data = begin();
                // writeByteArray copies the whole array, prefixed by its length, so each frame
                // must fit in one binder transaction, whose buffer is limited; a null frame is
                // sent as null.
                data.writeByteArray(frame);
                // The timestamp is passed through as a raw long with no unit conversion.
                data.writeLong(timestamp);
                call(TRANSACTION_setLiveCodeStreaming, data);
            }

            @Override
            public void setPublishUrl(String url) throws RemoteException {
                Parcel data = begin();
                data.writeString(url);
                call(TRANSACTION_setPublishUrl, data);
            }

            @Override
            public void stopStreaming() throws RemoteException {
                // Only the token is written, matching onTransact, which reads nothing for this
                // code.
                Parcel data = begin();
                call(TRANSACTION_stopStreaming, data);
            }

            @Override
            public void setRecorderStatus(boolean status) throws RemoteException {
                Parcel data = begin();
                // true is sent as 1, false as 0.
                data.writeInt(status ? 1 : 0);
                call(TRANSACTION_setRecorderStatus, data);
            }

            @Override
            public void isUploadFileList(boolean value) throws RemoteException {
                Parcel data = begin();
                // The is-named methods here send a flag and return nothing; the value uses the
                // same 1/0 encoding.
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isUploadFileList, data);
            }

            @Override
            public void isUploadSelectedFile(boolean value) throws RemoteException {
                Parcel data = begin();
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isUploadSelectedFile, data);
            }

            @Override
            public void setSelectedFileName(String fileName, String type) throws RemoteException {
                Parcel data = begin();
                // fileName first, then type, the order onTransact reads them.
                data.writeString(fileName);
                data.writeString(type);
                call(TRANSACTION_setSelectedFileName, data);
            }

            @Override
            public void setDownloadedFilePath(String filePath, String type) throws RemoteException {
                Parcel data = begin();
                data.writeString(filePath);
                data.writeString(type);
                call(TRANSACTION_setDownloadedFilePath, data);
            }

            @Override
            public void isLockVideo(boolean value) throws RemoteException {
                Parcel data = begin();
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isLockVideo, data);
            }

            @Override
            public void setLockVideoName(String lockVideoName) throws RemoteException {
                Parcel data = begin();
                data.writeString(lockVideoName);
                call(TRANSACTION_setLockVideoName, data);
            }

            @Override
            public void isRemotePhoto(boolean value) throws RemoteException {
                Parcel data = begin();
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isRemotePhoto, data);
            }

            @Override
            public void isChangeCamera(boolean value) throws RemoteException {
                Parcel data = begin();
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isChangeCamera, data);
            }

            @Override
            public void uploadRemotePhoto(String filePath, String type) throws RemoteException {
                Parcel data = begin();
                data.writeString(filePath);
                data.writeString(type);
                call(TRANSACTION_uploadRemotePhoto, data);
            }

            @Override
            public void isRecordVideo(boolean value) throws RemoteException {
                Parcel data = begin();
                data.writeInt(value ? 1 : 0);
                call(TRANSACTION_isRecordVideo, data);
            }

            @Override
            public void uploadRecordVideo(String filePath, String type) throws RemoteException {
                Parcel data = begin();
                data.writeString(filePath);
                data.writeString(type);
                call(TRANSACTION_uploadRecordVideo, data);
            }
        }

        /**
         * Codes count from FIRST_CALL_TRANSACTION, which is 1: uploadStartLiveStatus is 1,
         * stopStreaming 7, uploadRecordVideo 19; changing a number breaks calls from a peer built
         * with the old ones.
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
        /**
         * uploadRemotePhoto is + 16 here while RecoderDataListener uses + 4 for its method of the
         * same name, so a code must always be taken from the interface being called.
         */
        static final int TRANSACTION_uploadRemotePhoto = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_isRecordVideo = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_uploadRecordVideo = (IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    void uploadStartLiveStatus(int liveStatus) throws RemoteException;

    void registerRecorderDataListener(RecoderDataListener listener) throws RemoteException;

    void unregisterRecorderDataListener(RecoderDataListener listener) throws RemoteException;

    void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException;

    void setLiveCodeStreaming(byte[] data, long timestamp) throws RemoteException;

    void setPublishUrl(String url) throws RemoteException;

    void stopStreaming() throws RemoteException;

    void setRecorderStatus(boolean status) throws RemoteException;

    void isUploadFileList(boolean value) throws RemoteException;

    void isUploadSelectedFile(boolean value) throws RemoteException;

    void setSelectedFileName(String fileName, String type) throws RemoteException;

    void setDownloadedFilePath(String filePath, String type) throws RemoteException;

    void isLockVideo(boolean value) throws RemoteException;

    void setLockVideoName(String lockVideoName) throws RemoteException;

    void isRemotePhoto(boolean value) throws RemoteException;

    void isChangeCamera(boolean value) throws RemoteException;

    void uploadRemotePhoto(String filePath, String type) throws RemoteException;

    void isRecordVideo(boolean value) throws RemoteException;

    void uploadRecordVideo(String filePath, String type) throws RemoteException;
}
