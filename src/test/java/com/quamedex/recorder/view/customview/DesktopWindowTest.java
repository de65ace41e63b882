/*
 * Drives the floating window end to end through DesktopLauncher. The test registers the camera's
 * foreground service and the window host service with AppHost, shows the window at 100,40 680x442,
 * then checks the overlay's layout params, the PiP view's binding to the camera service and the
 * blinking record icon. It then moves, hides and destroys the window through the same controller,
 * sets it up again to get a fresh PiP view, and unbinds. The main looper is idled after each
 * controller call whose effect is read back, and a screenshot of the recording state is written to
 * target/screens.
 */
package com.quamedex.recorder.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.fvsm.camera.manager.CmdManager;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;

import cn.mellator.desktop.window.floating.FloatingWindowHostService;

/**
 * The floating desktop window: a launcher binds the app's desktop window service and shows the
 * PiP view in an overlay at the bounds it gives; the view binds the camera service and shows the
 * camera's state. Saves target/screens/pip.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopWindowTest {
    /**
     * One folder for the whole class, used as the camera's storage directory.
     */
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @Test
    public void launcherShowsMovesHidesAndDestroysThePipView() throws Exception {
        // Must be set before the camera service starts, so the camera writes into the temporary
        // folder.
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        // Without the overlay grant the window service asks for it instead of showing the window,
        // as PipPanelsTest checks.
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        host.service(ForegroundService.class);
        host.service(FloatingWindowHostService.class);

        DesktopLauncher launcher = DesktopLauncher.show(app, 100, 40, 680, 442);
        PipView pip = DesktopLauncher.pipView(app);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) DesktopLauncher.overlay(app).get(0).getLayoutParams();
        assertEquals(2037, lp.type);
        // Joined into one string so that a mismatch reports all four bounds at once.
        assertEquals("100,40 680x442", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
        // The PiP view holds its own connection to the camera service, and it must be among the
        // app's bound connections while the window shows.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(pip.getMConnection()));

        // The camera starts, and its state shows: recording blinks the record icon.
        assertTrue(AppHost.await(() -> UvcCamera.getInstance().isPreviewing()));
        assertTrue(CmdManager.getInstance().recToggle(21));
        ImageView record = pip.findViewById(R.id.id_record_icon);
        assertTrue(AppHost.await(() -> record.getVisibility() == View.VISIBLE));
        assertTrue(((AnimationDrawable) record.getBackground()).isRunning());
        save(pip, "pip");

        // Moving keeps the size and changes x, which is read straight from the window's layout
        // params.
        launcher.controller.locationChanged(300, 80, 680, 442);
        assertEquals(300, ((WindowManager.LayoutParams) DesktopLauncher.overlay(app).get(0).getLayoutParams()).x);
        launcher.controller.hide();
        assertTrue(DesktopLauncher.overlay(app).isEmpty());
        launcher.controller.destroy();
        // The launcher sets the window up again on the same controller: a new PiP view shows.
        launcher.controller.init(null);
        launcher.controller.show(100, 40, 680, 442);
        ShadowLooper.idleMainLooper();
        // destroy dropped the first view, so the single window in the overlay now holds a
        // different PiP instance.
        assertNotSame(pip, DesktopLauncher.pipView(app));
        launcher.controller.destroy();
        launcher.unbind();
        // The first view's camera connection was released once the window was destroyed, so it
        // appears among the unbound connections.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(pip.getMConnection()));
    }

    /**
     * Renders the view at its laid-out size, so the view must have been measured: a zero width or
     * height makes createBitmap throw. PNG is lossless, so the quality of 100 has no effect.
     */
    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
