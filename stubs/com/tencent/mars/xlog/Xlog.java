/*
 * Stand-in for the Tencent Mars native log appender (com.tencent.mars.xlog.Xlog). It keeps the
 * level that appenderOpen sets and writes each line at or above it through android.util.Log;
 * the native library and its log files are not part of this build.
 */
package com.tencent.mars.xlog;

public class Xlog {

    private volatile int level = Log.LEVEL_VERBOSE;

    void setConsoleLogOpen(boolean isOpen) {
        // every line goes to android.util.Log, the console, whether or not it is open
    }

    void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix, int cacheDays) {
        this.level = level;
    }

    void appenderFlush(boolean isSync) {
    }

    void log(int level, String tag, String msg) {
        if (level < this.level) {
            return;
        }
        android.util.Log.println(android.util.Log.VERBOSE + level, tag == null ? "" : tag, msg == null ? "null" : msg);
    }
}
