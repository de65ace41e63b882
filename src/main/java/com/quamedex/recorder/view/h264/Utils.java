package com.quamedex.recorder.view.h264;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;

/**
 * Package and device helpers.
 */
public class Utils {

    /**
     * Returns 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        HashMap<String, Object> info = getAppInfo(context, context.getPackageName());
        return info == null ? 0 : (Integer) info.get("versionCode");
    }

    public static String getVersionName(Context context) {
        HashMap<String, Object> info = getAppInfo(context, context.getPackageName());
        return info == null ? "" : (String) info.get("versionName");
    }

    /**
     * "versionCode" holds an Integer and "versionName" a String. Null when the package is not
     * installed.
     */
    public static HashMap<String, Object> getAppInfo(Context context, String packageName) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
            HashMap<String, Object> map = new HashMap<>();
            map.put("versionCode", pi.versionCode);
            map.put("versionName", pi.versionName);
            return map;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The last path segment of a download address, without its query.
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Two hex digits a byte, no separators: 00 00 00 01 67 gives "0000000167".
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getProductModel() {
        return Build.MODEL;
    }
}
