/*
 * Starts the foreground service with its permissions granted, then feeds it one GPS fix through
 * Robolectric's location manager and waits for the camera's current state to show the converted
 * speed.
 */
package com.quamedex.recorder.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.fvsm.camera.manager.CmdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each GPS fix sets the camera's speed in km/h.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSpeedTest {

    @Test
    public void fixOf20MetresASecondSetsSpeed72() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        new AppHost().service(ForegroundService.class);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // 20 metres a second times 3.6 is 72 km/h, the value the assertion waits for.
        fix.setSpeed(20f);
        fix.setTime(System.currentTimeMillis());
        // Robolectric hands the fix to the service's registered location listeners.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        // Polled rather than read once, as the speed may reach the camera state only after
        // simulateLocation returns.
        assertTrue(AppHost.await(() -> CmdManager.getInstance().getCurrentState().speed == 72));
    }
}
