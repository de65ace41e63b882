/*
 * Stand-in for the recorder camera SDK's logger (com.fvsm.camera.util.LogUtils): writes through
 * android.util.Log; the init log only while isWirteInitLog is on.
 */
package com.fvsm.camera.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "fvsm";
    public static boolean isWirteInitLog;

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void writeInitLog(String msg) {
        if (isWirteInitLog) {
            Log.i(TAG + "-init", msg);
        }
    }
}
