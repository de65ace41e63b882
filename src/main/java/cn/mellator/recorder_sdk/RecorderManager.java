/*
 * Process-wide singleton between recorder code and the RecorderService binder. Its outgoing
 * methods pass status, file lists and file paths to the binder, which relays them to remote
 * listeners. These methods do nothing until RecorderAidlService.onBind supplies the binder. Its
 * flag and name fields are written by the binder when clients send commands and are read by
 * recorder code through the getters, so the manager holds the state the two sides share.
 */
package cn.mellator.recorder_sdk;

import android.os.RemoteException;

import java.util.List;

public class RecorderManager {
    private RecorderService recorderService;//AIDL接口对象
    private boolean isChangeCamera;//是否切换摄像头
    private boolean isRemote;//是否远程预览
    private boolean isUploadFileList;//客户端同步文件列表
    private boolean isUploadSelectedFile;//客户端同步选择单个文件
    private String fileName;//选择文件的名字
    private String type;//选择文件的类型
    private boolean isLockVideo;//手机端是否锁定或解锁当前录像文件
    private String lockVideoName;//锁定或解锁录像文件的名字
    private boolean isRecordVideo;//是否上传录像数据或停止

    private RecorderManager() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class RecorderManagerHolder {
        private static final RecorderManager INSTANCE = new RecorderManager();
    }

    public static final RecorderManager getInstance() {
        return RecorderManagerHolder.INSTANCE;
    }

    /**
     * Called from onBind; until then every forwarding method below returns without doing anything.
     */
    public void setRecorderService(RecorderService recorderService) {
        this.recorderService = recorderService;
    }

    public void setCodeStreaming(byte[] data, long timestamp) {// 把录像或者摄像头拿到的数据交个AIDL处理成推流
        try {
            // Null frames are skipped; other frames go to the binder, which passes them to the
            // publisher only after a publish URL has been set.
            if (data != null && recorderService != null) {
                recorderService.setLiveCodeStreaming(data, timestamp);
            }
        } catch (RemoteException e) {
            // Failures are only logged, so the caller gets no sign that a frame was lost.
            e.printStackTrace();
        }
    }
    public void uploadStartLiveStatus(int state) {
        try {
            if (recorderService != null) {
                // The binder here is the stub object from this process, so the call runs its
                // broadcast directly rather than crossing a process boundary.
                recorderService.uploadStartLiveStatus(state);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRecorderStatus(boolean status) {
        try {
            if (recorderService != null) {
                recorderService.setRecorderStatus(status);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setFileList(List<String> videoList, List<String> lockVideoList, List<String> photoList) {
        try {
            if (recorderService != null) {
                recorderService.setFileList(videoList, lockVideoList, photoList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDownloadedFilePath(String filePath, String type){
        try {
            if (recorderService != null) {
                recorderService.setDownloadedFilePath(filePath, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void uploadRemotePhoto(String filePath, String type) {
        try {
            if (recorderService != null) {
                recorderService.uploadRemotePhoto(filePath, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void uploadRecordVideo(String filePath, String type) {
        try {
            if (recorderService != null) {
                recorderService.uploadRecordVideo(filePath, type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isRemote() {
        return isRemote;
    }

    public void setRemote(boolean isRemote) {
        this.isRemote = isRemote;
    }

    public boolean isChangeCamera() {
        return isChangeCamera;
    }

    public void setChangeCamera(boolean isChangeCamera) {
        this.isChangeCamera = isChangeCamera;
    }

    /**
     * Written by the binder's isUploadFileList call and read back through getUploadStatus.
     */
    public void setUploadStatus(boolean bool) {
        isUploadFileList = bool;
    }

    public boolean getUploadStatus() {
        return isUploadFileList;
    }

    public boolean isUploadSelectedFile() {
        return isUploadSelectedFile;
    }

    public void setUploadSelectedFile(boolean isUploadSelectedFile) {
        this.isUploadSelectedFile = isUploadSelectedFile;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }

    /**
     * Both values come from one setSelectedFileName call, but getFileName and getType read them
     * separately.
     */
    public void setFileName(String fileName, String type) {
        this.fileName = fileName;
        this.type = type;
    }

    public boolean isLockVideo() {
        return isLockVideo;
    }

    public void setLockVideo(boolean isLockVideo) {

        this.isLockVideo = isLockVideo;
    }

    public String getLockVideoName() {
        return lockVideoName;
    }

    public void setLockVideoName(String lockVideoName) {
        this.lockVideoName = lockVideoName;
    }

    public boolean isRecordVideo() {
        return isRecordVideo;
    }

    public void setRecordVideo(boolean recordVideo) {
        isRecordVideo = recordVideo;
    }

}
