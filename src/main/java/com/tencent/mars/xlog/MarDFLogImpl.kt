/*
 * Adapts ILog to the package's Log class, each level and throwable variant forwarding tag, format
 * and arguments unchanged. Each forwarding call has its own try, so an Exception raised while
 * logging is reported through android.util.Log under this class's tag instead of reaching the
 * caller. flush passes straight through without that guard.
 */
package com.tencent.mars.xlog

import com.quamedex.bases.utils.ILog

class MarDFLogImpl : ILog {

    /**
     * Used only for the fallback messages; forwarded calls keep the caller's tag.
     */
    private val TAG = "MarDFLogImpl"

    override fun e(tag: String?, format: String?, vararg obj: Any?) {
        try {
            Log.e(tag, format, *obj)
        } catch (e: java.lang.Exception) {
            // obj is the vararg array, so this message shows the array's default toString rather
            // than the individual arguments.
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    /**
     * Throwable variants pass tr ahead of the format, in the same order the wrapped Log call takes
     * them.
     */
    override fun e(tag: String?, tr: Throwable?, format: String?, vararg obj: Any?) {
        try {
            Log.e(tag, tr, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun w(tag: String?, format: String?, vararg obj: Any?) {
        try {
            Log.w(tag, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun w(tag: String?, tr: Throwable?, format: String?, vararg obj: Any?) {
        try {
            Log.w(tag, tr, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun i(tag: String?, format: String?, vararg obj: Any?) {
        try {
            Log.i(tag, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun i(tag: String?, tr: Throwable?, format: String?, vararg obj: Any?) {
        try {
            Log.i(tag, tr, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun d(tag: String?, format: String?, vararg obj: Any?) {
        try {
            Log.d(tag, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")
        }
    }

    override fun d(tag: String?, tr: Throwable?, format: String?, vararg obj: Any?) {
        try {
            Log.d(tag, tr, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")

        }
    }

    override fun v(tag: String?, format: String?, vararg obj: Any?) {
        try {
            Log.v(tag, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")

        }
    }

    override fun v(tag: String?, tr: Throwable?, format: String?, vararg obj: Any?) {
        try {
            Log.v(tag, tr, format, *obj)
        } catch (e: java.lang.Exception) {
            android.util.Log.e(TAG, "log fail format:$format obj:$obj")

        }
    }

    /**
     * Not wrapped, so an exception from the appender reaches the caller; isSync is passed on
     * unchanged.
     */
    override fun flush(isSync: Boolean) {
        Log.appenderFlush(isSync)
    }
}
