/*
 * Stand-in for the vendor UVC layer's event callback (com.serenegiant.usb.IEventCallback); code -9
 * means a fatal USB error.
 */
package com.serenegiant.usb;

public interface IEventCallback {
    void onEvent(int code);
}
