/*
 * Stand-in for the recorder camera SDK's short clip callback (com.fvsm.camera.iface.ISmallVideoBack).
 */
package com.fvsm.camera.iface;

public interface ISmallVideoBack {
    void success(String path);

    void downloadProgress(float progress);

    void fail(int errorCode, String msg);
}
