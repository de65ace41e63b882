/*
 * Opens the main screen directly, checks that no activation dialog stays, then opens the version
 * dialog and reads the app name, the app version and the firmware version from it. The dialog's
 * update button runs the app's update check against the server. At first the server holds no newer
 * package; later it holds version 135, which is offered in an alert titled with the old and the
 * new version.
 */
package com.quamedex.recorder.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.TextView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.view.customview.LoadingDialog;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServer;

/**
 * The version dialog of the main screen, on a started app with the stand-in camera running.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionJobTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
        // Clears what other test classes put on the server, so the first check finds no newer
        // package.
        StandinServer.reset();
    }

    @Test
    public void showsTheVersionsAndChecksForAnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        AppHost host = new AppHost();
        Activity main = host.openMain().get();
        assertTrue(AppHost.await(() -> UvcCamera.getInstance().isPreviewing()));
        // After a second of looper time the activation dialog is not attached, so it cannot sit
        // over the version button.
        assertFalse(ActivationJobTest.activationDialog(main).isAdded());

        main.findViewById(R.id.btn_version).performClick();
        ShadowLooper.idleMainLooper();
        // Found by its tag only after the idle has run the fragment's show transaction.
        Dialog dialog = ((DialogFragment) main.getFragmentManager().findFragmentByTag("VersionDialog")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.app_name), ((TextView) dialog.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("v134.250106", ((TextView) dialog.findViewById(R.id.tv_app_version)).getText().toString());
        // The firmware text carries a 1001_ prefix, while the activation request in
        // ActivationJobTest sends only the v1.2.4.250106 part.
        assertEquals("1001_v1.2.4.250106", ((TextView) dialog.findViewById(R.id.tv_firmware_version)).getText().toString());

        // "Update" closes the dialog and starts the app's update check, which shows the loading
        // dialog until the answer comes; with no newer version held, the answer says so.
        dialog.findViewById(R.id.tv_version_update).performClick();
        assertTrue(AppHost.await(() -> app.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast())));
        // Checked after the toast, because the shown-dialogs list keeps the loading dialog even
        // after it is dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog));
        assertFalse(dialog.isShowing());

        // The check is over: the GaoDe AR button checks too, rather than saying a download runs.
        ShadowToast.reset();
        main.findViewById(R.id.btn_ar).performClick();
        assertTrue(AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null));
        // The same no-update answer shows the earlier check is over, not still running.
        assertEquals(app.getString(R.string.no_update), ShadowToast.getTextOfLatestToast());

        // A newer app version held by the server is offered.
        StandinServer.putPackage("com.quamedex.recorder", 135, "v135", "fixes", card.newFile("recorder-135.apk"));
        // Kept so that a newly built alert can be told apart from any earlier one by identity.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.findViewById(R.id.btn_version).performClick();
        ShadowLooper.idleMainLooper();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("VersionDialog")).getDialog()
                .findViewById(R.id.tv_version_update).performClick();
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        // The title joins the installed version name and the offered one with an arrow.
        assertEquals("v134.250106 -> v135", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
