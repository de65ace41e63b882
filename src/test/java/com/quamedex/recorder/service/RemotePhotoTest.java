package com.quamedex.recorder.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.Constant;
import com.quamedex.recorder.remoteControl.RemoteControlManagement;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The remote photo command, from the voice assistant's broadcast through RemoteControlManagement to
 * the camera service and back.
 */
@RunWith(RobolectricTestRunner.class)
public class RemotePhotoTest {
    /**
     * One folder for the whole class, created before the test and removed after it.
     */
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @Test
    public void remotePhotoIsTakenAndReported() throws Exception {
        // Set before the service starts, so the camera writes its card under this folder.
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        new AppHost().service(ForegroundService.class);

        app.sendBroadcast(new Intent(Constant.Action.YZS_DO_HW_CAMERA));
        // Runs the queued broadcast and what the receivers post to the main looper before the
        // checks.
        ShadowLooper.idleMainLooper();

        assertTrue(new File(card.getRoot(), "photo").list().length > 0);
        // The local copy of the shot.
        assertTrue(new File(RemoteControlManagement.JPG_PATH).list().length > 0);
        // The result goes out as a broadcast carrying a success flag; false is the default when
        // the extra is missing.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                Constant.Action.YZS_DO_HW_CAMERA_RESULT.equals(i.getAction())
                        && i.getBooleanExtra(RemoteControlManagement.EXTRA_SUCCESS, false)));
    }
}
