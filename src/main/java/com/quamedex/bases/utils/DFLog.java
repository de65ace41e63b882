/*
 * Routes every log call to one sink. The one-argument overloads use the default tag and a "%s"
 * format, so the message text is never parsed as a format. Each level reads the installed logger
 * once into a local. If a logger is set, it gets the raw format and arguments. If none is set, the
 * text is formatted here and passed to android.util.Log.
 */
package com.quamedex.bases.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's logger. Messages go to the {@link ILog} that {@link #setLogImpl} sets, or to
 * android.util.Log while none is set. Debug and info messages are written only while
 * {@link #DEBUG} is on; errors always are.
 */
public final class DFLog {

    private static final String TAG = "DFLog";

    public static boolean DEBUG = false;

    /**
     * volatile, so a logger set on one thread is seen by threads that log afterwards.
     */
    private static volatile ILog sLogImpl;

    private DFLog() {
    }

    public static void setLogImpl(ILog logImpl) {
        sLogImpl = logImpl;
    }

    public static void d(String msg) {
        d(TAG, "%s", msg);
    }

    public static void d(String tag, String format, Object... obj) {
        d(tag, null, format, obj);
    }

    public static void d(String tag, Throwable tr, String format, Object... obj) {
        if (!DEBUG) {
            return;
        }
        // Reading the field once means a setLogImpl(null) on another thread between the check and
        // the call cannot cause a null call.
        ILog logImpl = sLogImpl;
        if (logImpl != null) {
            logImpl.d(tag, tr, format, obj);
        } else {
            Log.d(tag, format(format, obj), tr);
        }
    }

    public static void i(String tag, String format, Object... obj) {
        if (!DEBUG) {
            return;
        }
        ILog logImpl = sLogImpl;
        if (logImpl != null) {
            logImpl.i(tag, format, obj);
        } else {
            Log.i(tag, format(format, obj));
        }
    }

    public static void e(String msg) {
        e(TAG, "%s", msg);
    }

    public static void e(String tag, String format, Object... obj) {
        e(tag, null, format, obj);
    }

    public static void e(String tag, Throwable tr, String format, Object... obj) {
        ILog logImpl = sLogImpl;
        if (logImpl != null) {
            logImpl.e(tag, tr, format, obj);
        } else {
            Log.e(tag, format(format, obj), tr);
        }
    }

    /**
     * Logs the object indented, under its title.
     */
    public static void json(String title, JSONObject jsonObject) {
        String text;
        try {
            // toString(2) indents nested members by two spaces. A null object is logged as the
            // word "null".
            text = jsonObject == null ? "null" : jsonObject.toString(2);
        } catch (JSONException e) {
            // If indenting fails, the object's single-line text is logged instead.
            text = String.valueOf(jsonObject);
        }
        // Goes through d, so JSON dumps appear only while DEBUG is on.
        d(TAG, "%s\n%s", title, text);
    }

    private static String format(String format, Object... obj) {
        // With no arguments the format is returned untouched. For example, d(tag, "100%") logs
        // "100%" rather than failing in String.format.
        return obj == null || obj.length == 0 ? format : String.format(format, obj);
    }
}
