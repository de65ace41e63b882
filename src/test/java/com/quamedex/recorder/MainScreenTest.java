package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils;
import com.quamedex.recorder.utils.Utils;
import com.quamedex.recorder.view.activity.ActivitySettings;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.server.StandinServer;

/**
 * The main screen's actions, on a started app with the stand-in camera running.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    @Test
    public void snapshotStateAndSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        Activity guide = host.launch().get();
        host.runStartedServices();
        // The recorder is activated for its firmware, so the activation dialog lets the screen be.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "ActivationDVRVersionName", Utils.getDVRVersionName());
        Activity main = host.follow(guide).get();

        // Snapshot: the camera writes a photo to its card.
        main.findViewById(R.id.btn_snapshot).performClick();
        File photos = new File(card.getRoot(), "photo");
        assertTrue(AppHost.await(() -> photos.list() != null && photos.list().length > 0));

        // A camera state change shows on the screen.
        View lock = main.findViewById(R.id.id_lock_icon);
        assertEquals(View.GONE, lock.getVisibility());
        assertTrue(CmdManager.getInstance().lockToggle());
        assertTrue(AppHost.await(() -> lock.getVisibility() == View.VISIBLE));

        // Settings opens the settings screen.
        main.findViewById(R.id.btn_settings).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ActivitySettings.class, next).setup().get();
        GridView grid = settings.findViewById(R.id.id_Headrs_GridView);
        assertTrue(grid.getAdapter().getCount() > 0);
    }
}
