package com.quamedex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.quamedex.recorder.view.activity.DebugActivity;
import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandinServer;

/**
 * The settings grid as the user runs it from the main screen, with the stand-in camera running
 * (a camera with a rear camera and no Wi-Fi). The screen is tall enough to show every item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h900dp-land-mdpi")
public class SettingsJobTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
    }

    @Test
    public void settingsReachTheCameraAndShowItsValues() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.openMain().get();
        Activity settings = openSettings(host, main);
        GridView grid = settings.findViewById(R.id.id_Headrs_GridView);

        assertEquals(Arrays.asList("# Image settings", "Resolution", "Flip", "Clip length", "Mirror",
                "ADAS warnings in background", "Edog warnings in background",
                "# Device settings", "Record sound", "Sound player", "Format card", "Collision sensitivity",
                "Volume", "Time-lapse", "Low-voltage protection", "Parking monitor",
                "# System management", "Developer options"), shown(grid));

        // Clip length: the chooser's third choice sets 5 minutes.
        CameraStateBean state = CmdManager.getInstance().getCurrentState();
        item(grid, "Clip length").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(AppHost.await(() -> state.getVideoDuration() == 5));
        assertEquals("5 min", value(grid, "Clip length"));

        // A value chooser sends the chosen position as the camera's value: volume 3, "High".
        item(grid, "Volume").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(AppHost.await(() -> CmdManager.getInstance().getVolume() == 3));

        // Flip: switching it on flips the camera's picture.
        tap(item(grid, "Flip").findViewById(R.id.sw_btn));
        assertTrue(AppHost.await(state::isCam_flip_state));

        // Format: the prompt's OK empties the card and says so.
        File video = new File(card.getRoot(), "video/ch0_20240101120000_20240101120100.mp4");
        video.getParentFile().mkdirs();
        assertTrue(video.createNewFile());
        item(grid, "Format card").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(AppHost.await(() -> !video.exists()));
        assertTrue(AppHost.await(() -> "Card formatted".equals(ShadowToast.getTextOfLatestToast())));

        // Opened again, the grid reads the camera's new values back.
        settings.findViewById(R.id.id_ll_sample_back).performClick();
        assertTrue(settings.isFinishing());
        Activity reopened = openSettings(host, main);
        GridView again = reopened.findViewById(R.id.id_Headrs_GridView);
        assertEquals("5 min", value(again, "Clip length"));
        assertTrue(((Switch) item(again, "Flip").findViewById(R.id.sw_btn)).isChecked());
        assertEquals("High", value(again, "Volume"));

        // Developer options opens the debug screen.
        item(again, "Developer options").performClick();
        assertEquals(DebugActivity.class, host.follow(reopened).get().getClass());
    }

    static Activity openSettings(AppHost host, Activity main) throws Exception {
        main.findViewById(R.id.btn_settings).performClick();
        return host.follow(main).get();
    }

    /** The headers ("# " and their text) and item titles the grid shows, top to bottom. */
    static List<String> shown(GridView grid) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View header = ((StickyGridHeadersGridView) grid).getHeaderAt(i);
            TextView title = grid.getChildAt(i).findViewById(R.id.iv_item_title);
            if (header != null) {
                shown.add("# " + ((TextView) header).getText());
            } else if (title != null) {
                shown.add(title.getText().toString());
            }
        }
        return shown;
    }

    /** The grid's item with this title. */
    static View item(GridView grid, String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.iv_item_title);
            if (t != null && title.contentEquals(t.getText())) {
                return (View) t.getParent();
            }
        }
        throw new AssertionError("no item " + title);
    }

    static String value(GridView grid, String title) {
        return ((TextView) item(grid, title).findViewById(R.id.tv_item_value)).getText().toString();
    }

    /** A finger's tap on a switch: it is pressed while it toggles. */
    static void tap(Switch sw) {
        sw.setPressed(true);
        sw.performClick();
        sw.setPressed(false);
    }
}
