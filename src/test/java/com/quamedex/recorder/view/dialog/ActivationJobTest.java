/*
 * Starts the app from the launcher into the main screen, where the activation dialog opens over a
 * running camera. The dialog's ad image replaces the instructions, its licence button sends one
 * signed request that the server refuses, and closing the dialog unactivated finishes the main
 * screen. A second start, with the activation preference set to the firmware's version, shows the
 * dialog going away by itself and the screen staying open. The start and activationDialog helpers
 * keep the order the dialog needs: the camera previewing first, then a second of main-looper time.
 */
package com.quamedex.recorder.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.ImageView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils;
import com.quamedex.recorder.utils.Utils;
import com.huiying.cameramjpeg.UvcCamera;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandinServer;

/**
 * The activation gate over the main screen, on a started app with the stand-in camera running and
 * the stand-in licence server, which refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        // Set before any camera code runs, so the camera's files go to the class's temporary
        // folder.
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
        // Registers one advert for slot OSDVR001 with weight 1; the dialog loads it in place of
        // its instructions image.
        StandinServer.putAds("OSDVR001", "{\"stt\":true,\"closeDuration\":0,\"adverts\":[{\"asId\":\"OSDVR001\","
                + "\"adId\":\"dvr\",\"weight\":\"1\",\"skip\":\"0\",\"interactiveMode\":\"url\",\"type\":\"default\","
                + "\"content\":\"http://ad-intl.example/img/dvr.png\",\"interactiveUrl\":\"\",\"updTime\":\"20250101000000\","
                + "\"name\":\"dvr\",\"closeStt\":\"0\",\"startTime\":\"20250101000000\",\"endTime\":\"20991231000000\","
                + "\"describe\":\"\"}]}");
    }

    @Test
    public void refusedLicenceClosesTheMainScreenAndAnActivatedFirmwareKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        Activity main = start(host);
        Dialog dialog = activationDialog(main).getDialog();
        assertTrue(dialog.isShowing());

        // The dialog's ad replaces the instructions image.
        ImageView directions = dialog.findViewById(R.id.iv_directions_dialog);
        // Waits until the image comes from something other than the default instructions resource,
        // which here means the ad.
        assertTrue(AppHost.await(() -> shadowOf(directions.getDrawable()).getCreatedFromResId() != R.drawable.os_directions));

        // "Get licence" sends the signed request; the licence server refuses it.
        int sent = StandinServer.activationRequests().size();
        dialog.findViewById(R.id.btn_getlicence).performClick();
        assertTrue(AppHost.await(() -> app.getString(R.string.dvr_activation_failure_tos).equals(ShadowToast.getTextOfLatestToast())));
        List<String> requests = StandinServer.activationRequests();
        assertEquals(sent + 1, requests.size());
        JSONObject request = new JSONObject(requests.get(sent));
        assertEquals("DVR0000000000001", request.getString("firmwareid"));
        assertEquals("v1.2.4.250106", request.getString("firmwareversion"));
        assertEquals("0", request.getString("iccid"));
        StringBuilder signed = new StringBuilder();
        // The signed string joins the nine fields in alphabetical key order as key=value pairs
        // separated by '&', as in brand=...&channel=...; the salt is appended after the last pair
        // before hashing.
        for (String key : new String[]{"brand", "channel", "firmwareid", "firmwareversion", "iccid", "imei", "oemid", "platform", "version"}) {
            signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(request.getString(key));
        }
        assertEquals(md5(signed + "YOUR_SIGN_SALT"), request.getString("sig"));
        // A refused request stores no activated version.
        assertNull(PreferencesUtils.getString(app, "ActivationDVRVersionName", null));

        // Closing the dialog unactivated closes the main screen.
        dialog.findViewById(R.id.close_img).performClick();
        // Runs the finish that the close click posts.
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());

        // With the recorder activated for its firmware, the dialog closes itself and the screen stays.
        PreferencesUtils.putString(app, "ActivationDVRVersionName", Utils.getDVRVersionName());
        Activity again = start(host);
        DialogFragment gate = activationDialog(again);
        // By the end of the second of looper time, the dialog is not attached, because the
        // activation already matches this firmware.
        assertFalse(gate.isAdded());
        assertFalse(again.isFinishing());
    }

    /**
     * Opens the app from the launcher and waits for the camera's preview.
     */
    private static Activity start(AppHost host) throws Exception {
        // The launcher opens the guide screen first, and follow leads on from it to the main
        // screen once the started services have run.
        Activity guide = host.launch().get();
        host.runStartedServices();
        Activity main = host.follow(guide).get();
        assertTrue(AppHost.await(() -> UvcCamera.getInstance().isPreviewing()));
        return main;
    }

    /**
     * The activation dialog of the main screen after its first look at the camera, a second on.
     */
    static DialogFragment activationDialog(Activity main) {
        // Looked up before the idle, so this is the fragment that the main screen added when it
        // first saw the camera; the one-second idle gives it time to show or to remove itself.
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("DvrIsActivationDialog");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return dialog;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned. toString(16) drops leading zeros, so one zero is
        // put back when the length is odd; for example, a first byte of 0x0a gives 31 hex digits,
        // padded to 32.
        String hex = new BigInteger(1, digest).toString(16);
        return hex.length() % 2 == 0 ? hex : "0" + hex;
    }
}
