package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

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
        // The camera must find its card folder before anything reads the property, so the property
        // is set before the server starts.
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    @Test
    public void snapshotStateAndSettings() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.openMain().get();
        // With storage granted, the app's photo folder is made.
        assertTrue(new File(App.JPG_PATH).isDirectory());

        // Snapshot: the camera writes a photo to its card.
        main.findViewById(R.id.btn_snapshot).performClick();
        File photos = new File(card.getRoot(), "photo");
        // list() is null until the folder exists, so both checks are needed. await polls until a
        // file appears or it gives up.
        assertTrue(AppHost.await(() -> photos.list() != null && photos.list().length > 0));

        // A camera state change shows on the screen.
        View lock = main.findViewById(R.id.id_lock_icon);
        assertEquals(View.GONE, lock.getVisibility());
        // The state change is made on the camera side, not through the screen, so the icon can
        // only follow it through the app's state updates.
        assertTrue(CmdManager.getInstance().lockToggle());
        assertTrue(AppHost.await(() -> lock.getVisibility() == View.VISIBLE));

        // Settings opens the settings screen.
        main.findViewById(R.id.btn_settings).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity itself from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), next.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(ActivitySettings.class, next).setup().get();
        GridView grid = settings.findViewById(R.id.id_Headrs_GridView);
        assertTrue(grid.getAdapter().getCount() > 0);
    }
}
