/*
 * Stand-in for the speed-camera warner service (com.hdsc.edog.service.TuzhiService). It has no
 * camera database: it reports the car's GPS speed (km/h), and its heading as the app's EdogHelper
 * names and draws it, to the EDOGSpeedImpl a bound client sets.
 */
package com.hdsc.edog.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.quamedex.recorder.utils.EdogHelper;

public class TuzhiService extends Service {
    private final TuzhiBinder binder = new TuzhiBinder();
    private volatile EDOGSpeedImpl speedListener;

    public interface EDOGSpeedImpl {
        void setEdogDirection(String direction, int resId);

        void setEDCarSpeed(String speed);
    }

    public class TuzhiBinder extends Binder {
        public TuzhiService getService() {
            return TuzhiService.this;
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            EDOGSpeedImpl l = speedListener;
            if (l != null) {
                l.setEDCarSpeed(String.valueOf((int) (location.getSpeed() * 3.6f)));
                if (location.hasBearing()) {
                    EdogHelper edog = EdogHelper.getInstance();
                    int dir = edog.getDirNo((int) location.getBearing());
                    l.setEdogDirection(edog.getStrDir(dir), edog.getDirImg(dir));
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e("TuzhiService", "no GPS", e);
        }
    }

    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setEDogSpeed(EDOGSpeedImpl listener) {
        speedListener = listener;
    }
}
