/*
 * Stand-in for the vendor UVC layer's frame callback (com.serenegiant.usb.IFrameCallback): each
 * frame arrives as a byte array (960x540 YV12 from the stand-in camera).
 */
package com.serenegiant.usb;

public interface IFrameCallback {
    void onFrame(byte[] frame);
}
