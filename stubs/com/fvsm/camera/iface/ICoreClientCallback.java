/*
 * Stand-in for the recorder camera SDK's USB camera callback (com.fvsm.camera.iface.ICoreClientCallback),
 * in the shape ActivitySettings implements it. UvcCamera calls onInit and OnInitPreview each time
 * the camera opens.
 */
package com.fvsm.camera.iface;

import android.hardware.usb.UsbDevice;

public interface ICoreClientCallback {
    void onDeviceAttached(UsbDevice device);

    void onInit(boolean isSuccess, int errorCode, String msg);

    void onDeviceDetached(UsbDevice device);

    void OnInitPreview(boolean isSuccess, int errorCode, String msg);
}
