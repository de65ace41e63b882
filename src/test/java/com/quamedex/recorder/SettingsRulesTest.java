package com.quamedex.recorder;

import static com.quamedex.recorder.SettingsJobTest.item;
import static com.quamedex.recorder.SettingsJobTest.shown;
import static com.quamedex.recorder.SettingsJobTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.fvsm.camera.bean.CameraStateBean;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandinServer;

/**
 * The settings grid's rules on a camera with Wi-Fi: the items follow the camera's capabilities,
 * and a switch the presenter refuses goes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h900dp-land-mdpi")
public class SettingsRulesTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void wifiCameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        System.setProperty("recorder.camera.wifi", "true");
        StandinServer.start();
    }

    @Test
    public void itemsFollowCapabilitiesAndRefusedSwitchesGoBack() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.openMain().get();
        Activity settings = SettingsJobTest.openSettings(host, main);
        GridView grid = settings.findViewById(R.id.id_Headrs_GridView);

        // A Wi-Fi camera has the hotspot items and no resolution item.
        List<String> shown = shown(grid);
        assertTrue(shown.contains("Wi-Fi hotspot"));
        assertTrue(shown.contains("Hotspot details"));
        assertFalse(shown.contains("Resolution"));

        // The hotspot switch turns the camera's hotspot on; its details say so.
        CameraStateBean state = CmdManager.getInstance().getCurrentState();
        tap(item(grid, "Wi-Fi hotspot").findViewById(R.id.sw_btn));
        assertTrue(AppHost.await(() -> state.getWifiState() != 0));
        item(grid, "Hotspot details").performClick();
        assertTrue(AppHost.await(() -> settings.getFragmentManager().findFragmentByTag("wifiDialog") != null));
        DialogFragment details = (DialogFragment) settings.getFragmentManager().findFragmentByTag("wifiDialog");
        assertEquals("Hotspot on", ((TextView) details.getDialog().findViewById(R.id.content)).getText().toString());
        details.dismiss();

        // With the card taken out, record sound is refused: the switch goes back, the camera keeps
        // its setting.
        state.sd = false;
        boolean sound = state.isCam_mute_state();
        Switch record = item(grid, "Record sound").findViewById(R.id.sw_btn);
        assertEquals(sound, record.isChecked());
        tap(record);
        assertEquals(sound, record.isChecked());
        assertTrue(AppHost.await(() -> "Please insert a card".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(sound, state.isCam_mute_state());
    }
}
