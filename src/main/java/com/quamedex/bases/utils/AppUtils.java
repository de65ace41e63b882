package com.quamedex.bases.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * The application the bases library works with, and the app facts it reports to servers.
 */
public final class AppUtils {

    private static Application sApplication;

    private AppUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The current language with its country, e.g. "zh_CN".
     */
    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    /**
     * The version code of the app the context belongs to, or 0 when it cannot be read.
     */
    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            DFLog.e("AppUtils", e, "getVerCode");
            return 0;
        }
    }
}
