/*
 * Lets callers on any thread show a short toast: each request is posted to a handler on the main
 * looper, and the toast is built there.
 */
package com.quamedex.bases.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows a short toast from any thread, with the application context.
 */
public final class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so posting works even if the first call comes
     * from a worker thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showToast(final String text) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtils.getApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
