/*
 * Mutable holder for one APK update download: where it comes from and where it is stored, its
 * name, package, description and version, and how far the download has got. Callers fill it
 * through the plain setters and read it back through the getters; nothing is checked or derived
 * inside. Until set, the ID, state and start time read -1, sizes and progress 0, version code 0,
 * and every string null.
 */
package com.quamedex.recorder.appupgrade;

/**
 * 下载Apk的内容
 */
public class DownloadApkBean {
    public static int DOWNLOADING = 10; //正在下载
    public static int NOT_DOWNLOAD = 20;  //没有下载

    /**
     * Stays -1 until setDownloadId is called.
     */
    private int downloadId = -1; //下载ID
    /**
     * Stays -1 until setState is called; the static codes above are 10 and 20.
     */
    private int state = -1;      //下载状态
    private float currentProgress = 0; //当前下载的进度
    private long apkSize = 0;      //Apk的总大小
    private long downloadedFileSize = 0; //已下载的文件大小
    private String apkName = null;  //Apk的名称
    private String downloadPath = null; //下载路径
    private String localPath = null; //本地路径
    private String apkDesc = null;   //版本的描述
    private int versionCode = 0;      //Apk的版本
    private String versionName = null;//Apk的版本号
    private String apkPkgName = null; //Apk的包名
    /**
     * Stays -1 until setStartDownloadTime is called.
     */
    private long startDownloadTime = -1;  //开始下载的时刻

    public long getStartDownloadTime() {
        return startDownloadTime;
    }

    public void setStartDownloadTime(long startDownloadTime) {
        this.startDownloadTime = startDownloadTime;
    }

    /**
     * setter
     */
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setDownloadedFileSize(long downloadedFileSize) {
        this.downloadedFileSize = downloadedFileSize;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setApkDesc(String apkDesc) {
        this.apkDesc = apkDesc;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * The parameter is named apkVersionName but it fills versionName, which getVersionName
     * returns.
     */
    public void setVersionName(String apkVersionName) {
        this.versionName = apkVersionName;
    }

    public void setApkPkgName(String apkPkgName) {
        this.apkPkgName = apkPkgName;
    }

    /**
     * getter
     */
    public int getDownloadId() {
        return downloadId;
    }

    public int getState() {
        return state;
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    public long getApkSize() {
        return apkSize;
    }

    public long getDownloadedFileSize() {
        return downloadedFileSize;
    }

    public String getApkName() {
        return apkName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getApkDesc() {
        return apkDesc;
    }


    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getApkPkgName() {
        return apkPkgName;
    }
}
