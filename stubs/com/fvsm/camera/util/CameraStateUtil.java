/*
 * Stand-in for the recorder camera SDK's helpers (com.fvsm.camera.util.CameraStateUtil): the app's
 * version name, network check, time formatting and the download cache folder.
 */
package com.fvsm.camera.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CameraStateUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** pattern null: yyyy-MM-dd HH:mm:ss. */
    public static String longToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault())
                .format(millis);
    }

    /** mm:ss, or HH:mm:ss from an hour on. */
    public static String secondToTimeString(int seconds) {
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** Where downloads wait before they are installed; ends with "/". */
    public static String getSDCardCachePath() {
        return new java.io.File(Environment.getExternalStorageDirectory(), "cache").getPath() + "/";
    }
}
