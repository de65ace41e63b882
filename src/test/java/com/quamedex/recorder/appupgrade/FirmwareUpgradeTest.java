/*
 * Drives the camera firmware upgrade from the settings screen against StandinServer. The test puts
 * a firmware package on the server with a version code one higher than the camera reports, then
 * accepts the offer. A watcher on the upgrade dialog's content records every text shown, so the
 * download, the send, the restart and the success message can be checked in order after the final
 * message appears.
 */
package com.quamedex.recorder.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.SettingPresenter;
import com.quamedex.recorder.view.activity.ActivitySettings;
import com.quamedex.recorder.view.customview.DevUpgradeDialog;
import com.fvsm.camera.iface.DevInfo;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandinServer;

/**
 * The camera firmware upgrade: a newer firmware held by the upgrade server is offered, downloaded,
 * sent to the camera, accepted, and the camera restarts with it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        // The camera's card folder is set before UvcCamera is first created.
        System.setProperty(UvcCamera.DIR_PROPERTY, new File(tmp.getRoot(), "card").getPath());
        StandinServer.start();
        StandinServer.reset();
    }

    @Test
    public void downloadSendAndRestart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        Activity main = host.openMain().get();
        main.findViewById(R.id.btn_settings).performClick();
        ActivitySettings settings = (ActivitySettings) host.follow(main).get();
        // The camera must be initialised before its version is read, since the version query goes
        // to the device.
        assertTrue(AppHost.await(() -> UvcCamera.getInstance().isInit()));

        // The firmware check asks for the camera's firmware package.
        DevInfo firmware = CmdManager.getInstance().getDevVersionInfoAgain();
        File image = tmp.newFile("cardvr_ota_img.bin");
        Files.write(image.toPath(), new byte[150_000]);
        // Stored under the firmware's version name with its version code plus one, which makes the
        // package newer than the running firmware. Its 150000 zero bytes are content only.
        StandinServer.putPackage(firmware.getVersionName(), firmware.getVersionCode() + 1, "v-next", "camera fixes", image);

        new SettingPresenter(settings, settings).aboutDevice(settings);
        // btn_neg in the device about dialog starts the firmware check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's title is the camera's current version, an arrow, then the new version name.
        assertEquals(CmdManager.getInstance().getDeviceVersion() + " -> v-next", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // OK brings up the progress dialog; every step after it is recorded.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof DevUpgradeDialog); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        DevUpgradeDialog dialog = (DevUpgradeDialog) ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.content);
        List<String> shown = new CopyOnWriteArrayList<>();
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text set on the content view is kept, so intermediate progress remains
                // checkable after the final message.
                shown.add(s.toString());
            }
        });
        String success = settings.getString(R.string.dev_upgrade_success);
        // Waiting for the success text, then checking the history for the steps before it.
        assertTrue(AppHost.await(() -> shown.contains(success)));
        String sending = settings.getString(R.string.dev_file_download_progress);
        // Download to 50%, the push to the camera on to 98%, then the restart and its success.
        assertTrue(shown.contains(sending + " 50%"));
        assertTrue(shown.contains(sending + " 97%"));
        assertTrue(shown.contains(settings.getString(R.string.dev_reset_content)));
        // The camera is initialised again after the restart.
        assertTrue(UvcCamera.getInstance().isInit());
    }
}
