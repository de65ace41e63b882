/*
 * In its static initializer, finds the running Application by reflection on framework classes and
 * exposes it as INSTANCE, together with a shared download status and a DEBUG flag. It tries
 * AppGlobals.getInitialApplication first and falls back to ActivityThread.currentApplication. If
 * both fail, INSTANCE stays null.
 */
package com.quamedex.recorder.remoteControl;

import android.app.Application;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteApp {
    /**
     * Constant value for the DownLoadStatus
     */
    public static final int STATUS_IDLE = 0x00;
    public static final int STATUS_DOWNLOADING = 0x01;
    /**
     * Shared mutable static holding the download status, with STATUS_IDLE as its start value.
     */
    public static int mDownLoadStatus = STATUS_IDLE;
    /**
     * Defaults to false. The static block runs when the class loads, so setting DEBUG later does
     * not bring back the failure logs written there.
     */
    public static boolean DEBUG;
    public static Application INSTANCE;

    static {
        try {

            Class<?> c = Class.forName("android.app.AppGlobals");
            Method m = c.getMethod("getInitialApplication");
            Application app = (Application) m.invoke(null);
            // A null result is turned into an exception on purpose, so the catch block goes on to
            // try the ActivityThread route.
            if (app == null) {
                throw new IllegalStateException("Static initialization of Applications must be on main thread.");
            }
            INSTANCE = app;
        } catch (final Exception e) {
            if (DEBUG) {
                Log.e("App", "Failed to get current application from AppGlobals." + e.getMessage());
            }
            try {
                Class<?> c = Class.forName("android.app.ActivityThread");
                Method m = c.getMethod("currentApplication");
                Application app = (Application) m.invoke(null);
                INSTANCE = app;
            } catch (final Exception ex) {
                if (DEBUG) {
                    Log.e("App", "Failed to get current application from ActivityThread." + e.getMessage());
                }
            }
        }
    }
}
