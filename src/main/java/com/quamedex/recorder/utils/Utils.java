package com.quamedex.recorder.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fvsm.camera.manager.CmdManager;

/**
 * Firmware version, app version and locale helpers.
 */
public class Utils {

    /**
     * The camera's firmware version with a leading "<digits>_" device id removed, as activation
     * stores it: "12_v2.3_AR" gives "v2.3_AR". Null while the camera has not reported a version.
     */
    public static String getDVRVersionName() {
        String version = CmdManager.getInstance().getDeviceVersion();
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        int index = version.indexOf("_v");
        if (index > 0 && TextUtils.isDigitsOnly(version.substring(0, index))) {
            version = version.substring(index + 1);
        }
        return version;
    }

    /**
     * Firmware whose version name ends in "AR" feeds the GaoDe AR camera service.
     */
    public static boolean isSupperGDAR() {
        String name = getDVRVersionName();
        return name != null && name.endsWith("AR");
    }

    /**
     * HW firmware: its version name ends in "HW".
     */
    public static boolean isHWVerison() {
        String name = getDVRVersionName();
        return name != null && name.endsWith("HW");
    }

    public static String getVersionName(Context context) {
        return com.quamedex.recorder.view.h264.Utils.getVersionName(context);
    }

    public static boolean isZh(Context context) {
        return CmdUtil.isZh(context);
    }
}
