/*
 * Bound service that exposes a RecorderService binder, linking recorder code in this process with
 * remote clients that hold RecoderDataListener callbacks. The calls fall into three kinds. Status
 * and file notifications are relayed to every registered listener through broadcast. Client
 * commands, such as locking, recording, remote photo or camera switching, are stored as values in
 * the RecorderManager singleton for recorder code to read. Streaming calls feed the publish URL
 * and frames to the StreamingPublisher singleton. onBind also hands the same binder to
 * RecorderManager, and that is how in-process code reaches these methods.
 */
package cn.mellator.recorder_sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class RecorderAidlService extends Service {
    public static final String TAG = "RecorderAidlService";
    /**
     * Holds the remote listener binders and drops entries whose process dies; any pass over it
     * must be bracketed by beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<RecoderDataListener> remoteCallbackList = new RemoteCallbackList<>();
    /**
     * A single stub instance, shared by every client that binds and by RecorderManager.
     */
    private RecorderService.Stub recorderService = new RecorderService.Stub() {
        // Controls whether frames are forwarded; volatile because binder calls arrive on different
        // pool threads, so a write in setPublishUrl must be visible to setLiveCodeStreaming on
        // another thread.
        private volatile boolean isStarted = false;

        @Override
        public void uploadStartLiveStatus(final int liveStatus) throws RemoteException {
            // Sends the live status to all listeners; the callback returns true so broadcast moves
            // on to the next listener.
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.uploadStartLiveStatus(liveStatus);
                    return true;
                }
            });
        }
        //注册录制数据监听者
        @Override
        public void registerRecorderDataListener(RecoderDataListener listener) throws RemoteException {
            // RemoteCallbackList keeps a single entry when the same listener binder is registered
            // again.
            remoteCallbackList.register(listener);
        }
        //去注册录制数据监听者
        @Override
        public void unregisterRecorderDataListener(RecoderDataListener listener) throws RemoteException {
            remoteCallbackList.unregister(listener);
        }
        //设置文件列表名字给客户端
        @Override
        public void setFileList(final List<String> videoList, final List<String> lockVideoList, final List<String> photoList) throws RemoteException {
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.setFileList(videoList, lockVideoList, photoList);
                    return true;
                }
            });
        }
        //设置实时数据
        @Override
        public void setLiveCodeStreaming(byte[] data, long timestamp) throws RemoteException {
            // Frames that arrive before setPublishUrl or after stopStreaming are dropped without
            // notice, so clients must call setPublishUrl, then send frames, then call
            // stopStreaming.
            if (isStarted) {
                StreamingPublisher.getInstance().setCameraData(data, timestamp);
            }
        }
        //设置推流url
        @Override
        public void setPublishUrl(String url) throws RemoteException {
            // The flag is set before the URL reaches the publisher, so frames can be forwarded
            // while setUrl is still running.
            isStarted = true;
            Log.d(TAG, "setPublishUrl: " + url + ", isStarted: " + isStarted);
            StreamingPublisher.getInstance().setUrl(url);
        }
        //停止推流
        @Override
        public void stopStreaming() throws RemoteException {
            // Cleared before the publisher stops, so new frames are refused while it shuts down.
            isStarted = false;
            Log.d(TAG, "stopStreaming: , isStarted: " + isStarted);
            StreamingPublisher.getInstance().stopStreamingInternal();
        }
        //是否可以启动关闭录制
        @Override
        public void setRecorderStatus(final boolean status) throws RemoteException {
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.setRecorderStatus(status);
                    return true;
                }
            });
        }
        //客户端同步文件列表
        @Override
        public void isUploadFileList(boolean value) throws RemoteException {
            // Like the command methods below it, this only stores the value in RecorderManager;
            // nothing here acts on it, and recorder code has to read it back through the getters.
            RecorderManager.getInstance().setUploadStatus(value);
        }
        //客户端同步选择单个文件
        @Override
        public void isUploadSelectedFile(boolean value) throws RemoteException {
            RecorderManager.getInstance().setUploadSelectedFile(value);
        }
        //客户端传递选择文件的名字和类型给行车记录仪
        @Override
        public void setSelectedFileName(String fileName, String type) throws RemoteException {
            RecorderManager.getInstance().setFileName(fileName, type);
        }
        //客户端下载的文件在行车记录仪的路径上传
        @Override
        public void setDownloadedFilePath(final String filePath, final String type) throws RemoteException {
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.setDownloadedFilePath(filePath, type);
                    return true;
                }
            });
        }
        //客户端锁定或者解锁视频
        @Override
        public void isLockVideo(boolean value) throws RemoteException {
           RecorderManager.getInstance().setLockVideo(value);
        }
        //客户端的文件名设置给行车记录仪
        @Override
        public void setLockVideoName(String lockVideoName) throws RemoteException {
            RecorderManager.getInstance().setLockVideoName(lockVideoName);
        }
        //设置远程预览或取消远程预览
        @Override
        public void isRemotePhoto(boolean value) throws RemoteException {
            RecorderManager.getInstance().setRemote(value);
        }
        //设置切换前后摄像头
        @Override
        public void isChangeCamera(boolean value) throws RemoteException {
            RecorderManager.getInstance().setChangeCamera(value);
        }
        //向客户端发送远程照片的文件路径
        @Override
        public void uploadRemotePhoto(final String filePath, final String type) throws RemoteException {
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.uploadRemotePhoto(filePath, type);
                    return true;
                }
            });
        }
        //设置开始或者结束录像
        @Override
        public void isRecordVideo(boolean value) throws RemoteException {
            RecorderManager.getInstance().setRecordVideo(value);
        }
        //向客户端发送录像的文件路径
        @Override
        public void uploadRecordVideo(final String filePath, final String type) throws RemoteException {
            broadcast(new IBroadcast() {
                @Override
                public boolean onBroadcast(RecoderDataListener listener) throws RemoteException {
                    listener.uploadRecordVideo(filePath, type);
                    return true;
                }
            });
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Each bind stores the same stub again; until the first bind, RecorderManager has no
        // binder and its forwarding calls do nothing.
        RecorderManager.getInstance().setRecorderService(recorderService);
        return recorderService;
    }

    /**
     * Synchronized because RemoteCallbackList does not allow a second beginBroadcast before
     * finishBroadcast, and binder threads can call in at the same time.
     */
    private synchronized void broadcast(IBroadcast broadcast) {
        int count = remoteCallbackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                // A false return ends the loop early; every callback in this class returns true,
                // so all listeners are reached.
                if (!broadcast.onBroadcast(remoteCallbackList.getBroadcastItem(i))) {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Must run after every beginBroadcast, including when the loop breaks early, or the next
        // beginBroadcast fails.
        remoteCallbackList.finishBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * One action applied to each listener in turn; returning false stops the broadcast.
     */
    private interface IBroadcast {
        boolean onBroadcast(RecoderDataListener listener) throws RemoteException;
    }
}
