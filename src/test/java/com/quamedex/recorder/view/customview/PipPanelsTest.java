package com.quamedex.recorder.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.service.UpLoadService;
import com.quamedex.recorder.view.activity.FileListTest;
import com.quamedex.recorder.view.activity.VideoPlayActivity;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import cn.mellator.desktop.window.floating.FloatingWindowHostService;
import cn.mellator.recorder_sdk.RecorderManager;
import standin.server.StandinServer;

/**
 * The desktop window's panels: the overlay grant asked for while it lacks, the PiP view's
 * permission panel while permissions lack (its button hides the window and opens the app's
 * settings), then its activation panel while the recorder is not activated (the stand-in licence
 * server refuses its request). Shown after a recording's player, the window hands the camera's
 * frames back to the camera service.
 */
@RunWith(RobolectricTestRunner.class)
public class PipPanelsTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @Test
    public void permissionPanelThenActivationPanelUntilActivated() throws Exception {
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        StandinServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        host.service(ForegroundService.class);
        host.service(FloatingWindowHostService.class);

        // A recording's player, closed before the window shows, took the camera's frames.
        host.service(UpLoadService.class);
        Intent play = new Intent(app, VideoPlayActivity.class).putExtra("FILE_TYPE", 0)
                .putExtra("FILE_NAME", FileListTest.FRONT_1).putExtra("DURATION", 60);
        Robolectric.buildActivity(VideoPlayActivity.class, play).setup().pause().stop().destroy();

        // Without the overlay grant, binding the window service asks for it.
        DesktopLauncher launcher = new DesktopLauncher(app);
        launcher.bind();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        launcher.controller.init(null);
        launcher.controller.show(0, 0, 680, 442);
        ShadowLooper.idleMainLooper();
        PipView pip = DesktopLauncher.pipView(app);
        assertEquals(View.VISIBLE, pip.findViewById(R.id.pip_permission).getVisibility());
        assertEquals(View.GONE, pip.findViewById(R.id.id_iv_tf_card).getVisibility());
        assertEquals(View.GONE, pip.findViewById(R.id.tv_main_speed).getVisibility());
        pip.findViewById(R.id.confirm).performClick();
        assertTrue(DesktopLauncher.overlay(app).isEmpty());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());

        // Granted in the settings: the window comes back, and the next camera state change takes
        // the permission panel away and starts the camera.
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        launcher.controller.show(0, 0, 680, 442);
        assertTrue(CmdManager.getInstance().lockToggle());
        View permission = pip.findViewById(R.id.pip_permission);
        assertTrue(AppHost.await(() -> permission.getVisibility() == View.GONE));

        // Not activated: the activation panel asks for it.
        View panel = pip.findViewById(R.id.pip_view_dialog);
        TextView text = pip.findViewById(R.id.activation_tv);
        assertTrue(AppHost.await(() -> app.getString(R.string.dvr_activation).equals(text.getText().toString())));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(pip.findViewById(R.id.btn_getlicence).isEnabled());
        // Its button asks the licence server, which refuses.
        pip.findViewById(R.id.btn_getlicence).performClick();
        assertTrue(AppHost.await(() -> app.getString(R.string.dvr_activation_failure_tos).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Activated (the state is set here, by the test): the next state change takes it away.
        PreferencesUtils.putString(app, "ActivationDVRVersionName", "v1.0");
        assertTrue(CmdManager.getInstance().lockToggle());
        assertTrue(AppHost.await(() -> panel.getVisibility() == View.GONE));

        // The window took the camera's frames back from the player for the camera service's
        // pipeline: a client's request is served from the next frame.
        RecorderManager.getInstance().setUploadStatus(true);
        assertTrue(AppHost.await(() -> !RecorderManager.getInstance().getUploadStatus()));
    }
}
