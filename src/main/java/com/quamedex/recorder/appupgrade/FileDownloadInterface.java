/*
 * Callbacks for a file download; FileOper.download calls progress while reading, then complete
 * with the saved path or fail with a message.
 */
package com.quamedex.recorder.appupgrade;

public interface FileDownloadInterface {
    void progress(float progress, long downloadedLength, long totalLength);

    void update(int versionCode, String downloadAddress, String description, String version, int fileSize);

    void complete(String apkPath);

    void fail(int code, String message);
}
