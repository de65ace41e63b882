/*
 * Stand-in for the recorder camera SDK's transfer callback (com.fvsm.camera.iface.IProgressBack):
 * downloads and firmware pushes report progress in percent, then the local path or an error.
 * A failure with code 0 carries the path of a copy that is already there.
 */
package com.fvsm.camera.iface;

public interface IProgressBack {
    void onSuccess(String path);

    void onProgress(float progress);

    void onFail(int errCode, String msg);
}
