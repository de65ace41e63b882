/*
 * Stand-in for the vendor USB helper (com.serenegiant.usb.USBUtil). There is no USB bus here: init
 * finds the stand-in camera plugged in and opens it, after CmdManager is up to follow its state.
 */
package com.serenegiant.usb;

import android.content.Context;

import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

public class USBUtil {
    private static final USBUtil INSTANCE = new USBUtil();

    public static USBUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        CmdManager.getInstance();
        UvcCamera.getInstance().open();
    }
}
