/*
 * Checks that the service brings the camera back after a USB replug. The camera is first closed
 * and a detach broadcast is sent, which leaves it uninitialised. An attach broadcast then follows,
 * and the test waits for the camera to report itself initialised again.
 */
package com.quamedex.recorder.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The camera pulled off USB and plugged back: the plug broadcast makes the service start it again.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbReplugTest {

    @Test
    public void replugRestartsTheCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        new AppHost().service(ForegroundService.class);
        UvcCamera camera = UvcCamera.getInstance();
        // Starting the service opens the camera, so it is ready before the unplug.
        assertTrue(camera.isInit());

        // Closed by hand, as a pulled device would be; the detach broadcast alone does not restart
        // anything.
        camera.close();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // Lets the detach receiver run before the state is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(camera.isInit());

        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // Polled, since the restart may finish some time after the attach broadcast is sent.
        assertTrue(AppHost.await(camera::isInit));
    }
}
