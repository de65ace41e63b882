/*
 * Runs the app-upgrade path end to end against StandinServer inside Robolectric. The server holds
 * packages that the test puts there, and the main screen and the settings presenter ask it for
 * newer versions. Each check either shows a no_update toast or offers an AlertDialog whose title
 * reads current -> new. Accepting the offer downloads the APK to external storage, posts a
 * progress notification and starts a view intent for the installer through the FileProvider. The
 * check order matters: nothing held, then the same version, then a newer one.
 */
package com.quamedex.recorder.appupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.SettingPresenter;
import com.quamedex.recorder.view.activity.ActivitySettings;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandinServer;

/**
 * The app and GaoDe AR upgrade: checked against the stand-in upgrade server, offered, downloaded
 * and handed to the installer through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void cameraAndServers() {
        // Pointed at a folder under the class's temporary root, set before anything first touches
        // UvcCamera.
        System.setProperty(UvcCamera.DIR_PROPERTY, new File(tmp.getRoot(), "card").getPath());
        StandinServer.start();
        // Reset right after start, so this class begins with the server holding no packages.
        StandinServer.reset();
    }

    @Test
    public void checkOfferDownloadInstall() throws Exception {
        // Rule: the first getInstance() may come from a worker thread.
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The throwable is captured and asserted after join, because a failure thrown on another
        // thread would not fail the test on its own.
        Thread worker = new Thread(() -> {
            try {
                UpgradeManager.getInstance();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        worker.join();
        assertNull(thrown.get());

        Application app = RuntimeEnvironment.getApplication();
        // Install permission is set up front, since the last step expects the installer intent to
        // have been started.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Mounted external storage is needed because the download lands under the external storage
        // directory, as checked at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        Activity main = host.openMain().get();

        // The main screen's AR button offers a GaoDe AR app newer than none installed.
        StandinServer.putPackage("com.autonavi.amapauto", 90, "9.0", "AR navigation", file("GDAR.apk", 300));
        main.findViewById(R.id.btn_ar).performClick();
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("0.0.0 -> 9.0", shadowOf(ar).getTitle().toString());
        // The negative button dismisses the offer, so no download starts here.
        ar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        main.findViewById(R.id.btn_settings).performClick();
        ActivitySettings settings = (ActivitySettings) host.follow(main).get();
        // Built directly on the settings activity so the test can call the about dialogs' entry
        // points itself.
        SettingPresenter presenter = new SettingPresenter(settings, settings);

        // Nothing held: no newer version.
        ShadowToast.reset();
        checkApp(presenter, settings);
        assertTrue(AppHost.await(() -> settings.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast())));
        // Rule: the installed version (134) is not offered again.
        StandinServer.putPackage("com.quamedex.recorder", 134, "v134", "same", file("same.apk", 10));
        ShadowToast.reset();
        checkApp(presenter, settings);
        assertTrue(AppHost.await(() -> settings.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast())));
        // Upgrade channel 2 asks Bugly, which has no new version either.
        ShadowToast.reset();
        presenter.aboutAppBugly(settings);
        // In the about dialog, btn_neg is the button that starts the check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        assertTrue(AppHost.await(() -> settings.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast())));

        // A newer app is offered; OK downloads it with progress and starts its install.
        File apk = file("recorder-135.apk", 200_000);
        StandinServer.putPackage("com.quamedex.recorder", 135, "v135", "fixes", apk);
        // A dialog is already showing from the AR offer, so the new offer is recognised as a
        // different latest dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        checkApp(presenter, settings);
        assertTrue(AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("v134.250106 -> v135", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AtomicReference<Intent> started = new AtomicReference<>();
        assertTrue(AppHost.await(() -> {
            // getNextStartedActivity consumes the intent, so compareAndSet keeps the first one
            // found instead of losing it on a later poll.
            started.compareAndSet(null, shadowOf(settings).getNextStartedActivity());
            return started.get() != null;
        }));
        Intent install = started.get();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download at cache/recorder-135.apk under external storage is exposed as the
        // FileProvider path external/cache/recorder-135.apk.
        assertEquals("content://com.quamedex.recorder.fileProvider/external/cache/recorder-135.apk",
                install.getData().toString());
        File downloaded = new File(Environment.getExternalStorageDirectory(), "cache/recorder-135.apk");
        // A byte-for-byte comparison, so a truncated or reordered download fails.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(downloaded.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Notification id 0 carries the download progress, and the wait ends when it reports 100.
        assertTrue(AppHost.await(() -> shadowOf(nm).getNotification(0).extras.getInt(Notification.EXTRA_PROGRESS) == 100));
    }

    /**
     * The settings screen's "about" dialog of upgrade channel 1 (the app's own server): "check for
     * updates".
     */
    private static void checkApp(SettingPresenter presenter, ActivitySettings settings) {
        presenter.aboutApp(settings);
        Dialog about = ShadowDialog.getLatestDialog();
        // btn_neg is the dialog's check button, so clicking it starts the query to the server.
        about.findViewById(R.id.btn_neg).performClick();
    }

    /**
     * Writes a file of the given size whose bytes depend on position and name length. For example,
     * "GDAR.apk" has 8 characters, so it starts 8, 39, 70, letting different files differ in
     * content.
     */
    private static File file(String name, int size) throws Exception {
        File f = new File(tmp.getRoot(), name);
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = (byte) (i * 31 + name.length());
        }
        Files.write(f.toPath(), b);
        return f;
    }
}
