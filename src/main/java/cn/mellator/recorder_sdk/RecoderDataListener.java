/*
 * Carries six void callbacks from the recorder side back to a client across processes. The client
 * implements Stub and hands it to RecorderService.registerRecorderDataListener; the receiver gets
 * the binder wrapped by asInterface, and each call on it goes through a Proxy that writes the
 * token and arguments into a Parcel. The Proxy then blocks in transact until the client's
 * onTransact has read them back in the same order and run the method. The reply holds only an
 * exception header.
 */
package cn.mellator.recorder_sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Callback a client registers with RecorderService: live status, file lists and the paths of
 * downloaded files, remote photos and recorded videos. Written like the app's ISmAidlInterface.
 */
public interface RecoderDataListener extends IInterface {

    abstract class Stub extends Binder implements RecoderDataListener {
        /**
         * Token each Parcel starts with; onTransact refuses a Parcel carrying any other through
         * enforceInterface.
         */
        private static final String DESCRIPTOR = "cn.mellator.recorder_sdk.RecoderDataListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A listener in the caller's own process comes back as itself, else as a Proxy; a null
         * binder stays null, which is how a null listener sent to RecorderService arrives.
         */
        public static RecoderDataListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof RecoderDataListener) {
                return (RecoderDataListener) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Each case checks the token before it reads any argument; codes not listed go to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_uploadStartLiveStatus:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadStartLiveStatus(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFileList:
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order the Proxy wrote them, videos, locked videos, then photos;
                    // createStringArrayList returns null where the sender wrote a null list.
                    this.setFileList(data.createStringArrayList(), data.createStringArrayList(), data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setRecorderStatus:
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, 1 or 0 from the Proxy; any nonzero value counts as
                    // true here.
                    this.setRecorderStatus(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDownloadedFilePath:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is filePath
                    // and the second type, matching the write order.
                    this.setDownloadedFilePath(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_uploadRemotePhoto:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadRemotePhoto(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_uploadRecordVideo:
                    data.enforceInterface(DESCRIPTOR);
                    this.uploadRecordVideo(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements RecoderDataListener {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every Proxy method starts its Parcel here, so the token is always the first thing
             * written.
             */
            private Parcel begin() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Takes ownership of data: it is recycled here along with the reply, even when
             * transact or readException throws, so a caller must not use it afterward.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 makes each callback block until the client's onTransact returns, so
                    // a slow listener holds up the sending thread.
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
            public void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) throws RemoteException {
                Parcel data = begin();
                // writeStringList keeps element order and accepts a null list, which the receiver
                // sees as null rather than empty.
                data.writeStringList(videoList);
                data.writeStringList(lockVideoList);
                data.writeStringList(photoList);
                call(TRANSACTION_setFileList, data);
            }

            @Override
            public void setRecorderStatus(boolean status) throws RemoteException {
                Parcel data = begin();
                data.writeInt(status ? 1 : 0);
                call(TRANSACTION_setRecorderStatus, data);
            }

            @Override
            public void setDownloadedFilePath(String filePath, String type) throws RemoteException {
                Parcel data = begin();
                data.writeString(filePath);
                data.writeString(type);
                call(TRANSACTION_setDownloadedFilePath, data);
            }

            @Override
            public void uploadRemotePhoto(String filePath, String type) throws RemoteException {
                Parcel data = begin();
                data.writeString(filePath);
                data.writeString(type);
                call(TRANSACTION_uploadRemotePhoto, data);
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
         * Codes count from FIRST_CALL_TRANSACTION, which is 1, so uploadRecordVideo is 6;
         * same-named methods in RecorderService use other numbers (setFileList is + 3 there, + 1
         * here), so the two interfaces' codes never mix.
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
