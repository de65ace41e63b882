/*
 * Stand-in for the recorder camera SDK's file list callback (com.fvsm.camera.iface.IProgressFileList).
 */
package com.fvsm.camera.iface;

import java.util.List;

public interface IProgressFileList {
    void onSuccess(List<String> fileList);

    void onProgress(float progress);

    void onFail(int errorCode, String msg);
}
