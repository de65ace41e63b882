/*
 * Stand-in for the Tencent Mars xlog Java front (com.tencent.mars.xlog.Log), in the shape this
 * app calls it. It formats each message and hands it to the Xlog set by setLogImp, which here
 * writes through android.util.Log instead of the native file appender.
 */
package com.tencent.mars.xlog;

public final class Log {

    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARNING = 3;
    public static final int LEVEL_ERROR = 4;

    private static volatile Xlog logImp;

    private Log() {
    }

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean isOpen) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.setConsoleLogOpen(isOpen);
        }
    }

    public static void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.appenderOpen(level, mode, cacheDir, logDir, namePrefix, cacheDays);
        }
    }

    public static void appenderFlush(boolean isSync) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void e(String tag, String format, Object... obj) {
        write(LEVEL_ERROR, tag, null, format, obj);
    }

    public static void e(String tag, Throwable tr, String format, Object... obj) {
        write(LEVEL_ERROR, tag, tr, format, obj);
    }

    public static void w(String tag, String format, Object... obj) {
        write(LEVEL_WARNING, tag, null, format, obj);
    }

    public static void w(String tag, Throwable tr, String format, Object... obj) {
        write(LEVEL_WARNING, tag, tr, format, obj);
    }

    public static void i(String tag, String format, Object... obj) {
        write(LEVEL_INFO, tag, null, format, obj);
    }

    public static void i(String tag, Throwable tr, String format, Object... obj) {
        write(LEVEL_INFO, tag, tr, format, obj);
    }

    public static void d(String tag, String format, Object... obj) {
        write(LEVEL_DEBUG, tag, null, format, obj);
    }

    public static void d(String tag, Throwable tr, String format, Object... obj) {
        write(LEVEL_DEBUG, tag, tr, format, obj);
    }

    public static void v(String tag, String format, Object... obj) {
        write(LEVEL_VERBOSE, tag, null, format, obj);
    }

    public static void v(String tag, Throwable tr, String format, Object... obj) {
        write(LEVEL_VERBOSE, tag, tr, format, obj);
    }

    private static void write(int level, String tag, Throwable tr, String format, Object... obj) {
        Xlog imp = logImp;
        // With no Xlog set, the message is dropped; Mars's Log starts with a default
        // implementation that writes each line to android.util.Log.
        if (imp == null) {
            return;
        }
        String msg = obj == null || obj.length == 0 ? format : String.format(format, obj);
        if (tr != null) {
            msg = msg + "\n" + android.util.Log.getStackTraceString(tr);
        }
        imp.log(level, tag, msg);
    }
}
