/*
 * Stand-in for the GaoDe (AMap Auto) AR camera service
 * (com.autonavi.amapauto.gdarcameraservicedemo.GDArCameraService), the service the navigation app
 * binds (action com.autonavi.amapauto.gdarcameraservice) to take camera frames. getInstance() is
 * the running service, or null. A frame is accepted (0) while a client is bound.
 */
package com.autonavi.amapauto.gdarcameraservicedemo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class GDArCameraService extends Service {
    public static int GDWidth = 960;
    public static int GDHeight = 540;
    private static volatile GDArCameraService instance;

    private volatile boolean registered;

    public static class YUV_TYPE {
        public static final int YV12 = 1;
    }

    public static GDArCameraService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        registered = true;
        return new Binder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        registered = false;
        return false;
    }

    /** Whether the navigation app has the camera open. */
    public boolean isRegisterCamera() {
        return registered;
    }

    /** 0: accepted; -1: no client has the camera open. */
    public int inputYuvDataD(byte[] data, int width, int height, int yuvType) {
        return registered ? 0 : -1;
    }
}
