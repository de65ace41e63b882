/*
 * init loads the native libraries, opens the xlog file appender, then installs one adapter as the
 * logger of both DFLog classes and registers the log uploader.
 */
package com.tencent.mars.xlog

import android.content.Context

import com.quamedex.bases.utils.ILog
import com.quamedex.recorder.App

class XLogUtils {

   companion object {
       val TAG = "XLogUtils"
       var XLOG_TEXTERNAL_STORAGE_PATH = "/.recorderLog/xlog"
       fun init(context: Context) {
           SoLinker.loadLibrary("c++_shared")
           SoLinker.loadLibrary("marsxlog")
           // No separator is added, so a files directory path ending in files gives a log path
           // ending in fileslog.
           val xLogPath = "${context.filesDir.absolutePath}log"
           Log.setLogImp(Xlog())
           val debug = App.getInstance().logDeBug
           Log.setConsoleLogOpen(debug)
           Log.appenderOpen(
               1, 0,
               xLogPath, "${context.filesDir.absolutePath}${XLOG_TEXTERNAL_STORAGE_PATH}", "recorder-xlog", 0
           )
           // the same implementation serves both the xlog and the base library loggers
           val logImpl: ILog = MarDFLogImpl()
           DFLog.setLogImpl(logImpl)
           // Debug logging is switched on unconditionally, while console output above follows
           // logDeBug.
           com.quamedex.bases.utils.DFLog.DEBUG = true
           com.quamedex.bases.utils.DFLog.setLogImpl(logImpl)
           DFLog.setLogUploadImpl(LogUploadImpl())
           DFLog.d(TAG,"xlog init %s",System.currentTimeMillis())
           android.util.Log.d(TAG, "xlog init")
       }
   }
}
