/*
 * Starts GPS updates for a caller and passes every callback on to the caller's own listener, first
 * stamping GlobalData.gpsTime with each fix's time. One lazily built instance is shared, and init
 * does all the work; each init call registers its own wrapper listener with the system
 * LocationManager.
 */
package com.quamedex.recorder.loaction;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quamedex.recorder.utils.GlobalData;
import com.tencent.mars.xlog.DFLog;

/**
 * GPS fixes for the service. Each fix also records its time for the debug screen.
 */
public class MyLocationManager {
    private static final String TAG = "MyLocationManager";
    private static MyLocationManager instance;

    /**
     * Synchronized so that two threads calling at once still end up with one shared instance.
     */
    public static synchronized MyLocationManager getIntance() {
        if (instance == null) {
            instance = new MyLocationManager();
        }
        return instance;
    }

    /**
     * Asks for a GPS fix every second. Without the location permission or a GPS provider nothing
     * is requested.
     */
    public void init(Context context, final LocationListener listener) {
        // Checked first because requestLocationUpdates throws a SecurityException when the fine
        // location permission is missing.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            DFLog.d(TAG, "no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getAllProviders also lists disabled providers, so a GPS that is switched off still gets
        // registered and later reports through onProviderEnabled.
        if (locationManager == null || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            DFLog.d(TAG, "no gps provider");
            return;
        }
        // A 1000 ms minimum interval and 0 m minimum distance allow a fix about every second, even
        // when the car is standing still; the main looper makes every callback run on the UI
        // thread.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Written before the hand-off, so the listener already sees the new time; getTime
                // is milliseconds since the epoch.
                GlobalData.gpsTime = location.getTime();
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        }, Looper.getMainLooper());
    }
}
