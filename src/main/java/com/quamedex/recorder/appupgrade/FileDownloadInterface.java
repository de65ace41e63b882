package com.quamedex.recorder.appupgrade;

/**
 * FileOper.download calls these on its worker thread, with progress as a whole-number percent.
 */
public interface FileDownloadInterface {
    void progress(float progress, long downloadedLength, long totalLength);

    void update(int taskStatus, String downloadUrl, String downloadId, String downloadPath, int downloadPaused);

    void complete(String apkPath);

    void fail(int code, String message);
}
