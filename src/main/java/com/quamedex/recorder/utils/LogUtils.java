package com.quamedex.recorder.utils;

import android.text.format.DateFormat;
import android.util.Log;

import com.quamedex.recorder.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * App log. Every line goes to logcat. It is also appended to the day's file under App.LOG_PATH,
 * but only while that file exists: the debug screen turns file logging on by creating
 * log<date>.txt and logGaoDe<date>.txt and off by deleting them.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        append("log", tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        append("log", tag + " " + msg);
    }

    public static void write(String msg) {
        Log.d(TAG, msg);
        append("log", msg);
    }

    /**
     * GaoDe AR and camera start lines, kept in their own file.
     */
    public static void gaodeLog(String tag, String msg) {
        Log.d(tag, msg);
        append("logGaoDe", tag + " " + msg);
    }

    private static synchronized void append(String prefix, String line) {
        String day = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        File file = new File(App.LOG_PATH + prefix + day + ".txt");
        if (!file.exists()) {
            return;
        }
        String time = DateFormat.format("HH:mm:ss", System.currentTimeMillis()).toString();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + line + "\n");
        } catch (IOException e) {
            Log.e(TAG, "append: " + e);
        }
    }
}
