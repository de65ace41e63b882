package com.tencent.mars.xlog;

import com.quamedex.bases.utils.ILog;

/**
 * The recorder's name for the app logger: it hands every message on to
 * {@link com.quamedex.bases.utils.DFLog}, and keeps the log uploader.
 */
public final class DFLog {

    private static volatile ILogUpload sLogUpload;

    private DFLog() {
    }

    public static void setLogImpl(ILog logImpl) {
        com.quamedex.bases.utils.DFLog.setLogImpl(logImpl);
    }

    public static void setLogUploadImpl(ILogUpload logUpload) {
        sLogUpload = logUpload;
    }

    public static void d(String msg) {
        com.quamedex.bases.utils.DFLog.d(msg);
    }

    public static void d(String tag, String format, Object... obj) {
        com.quamedex.bases.utils.DFLog.d(tag, format, obj);
    }

    public static void e(String tag, String format, Object... obj) {
        com.quamedex.bases.utils.DFLog.e(tag, format, obj);
    }
}
