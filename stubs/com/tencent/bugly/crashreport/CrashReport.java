/*
 * Stand-in for Tencent Bugly crash reporting (com.tencent.bugly.crashreport.CrashReport): crash
 * reports are recorded nowhere and nothing is sent.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport {

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppVersion(String version) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
        }
    }

    /**
     * Empty here, so no crash handler is installed and the UserStrategy settings, including its
     * CrashHandleCallback, are never used; Bugly's initCrashReport installs a crash handler.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static void setAppVersion(Context context, String version) {
    }

    public static void setAppChannel(Context context, String channel) {
    }

    public static void setUserId(String userId) {
    }

    public static void postCatchedException(Throwable throwable) {
    }
}
