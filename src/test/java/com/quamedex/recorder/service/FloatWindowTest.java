/*
 * Exercises the floating preview window that ForegroundService shows and hides on
 * FroegroundReceiver's broadcasts. The window's views are counted through Robolectric's window
 * manager shadow. The test sends two shows and then takes a photo through the window's button. It
 * then hides the window, shows it again and sends a double tap, which must start MainActivity and
 * remove the window.
 */
package com.quamedex.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.MainActivity;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.receiver.FroegroundReceiver;
import com.quamedex.recorder.utils.Const;
import com.huiying.cameramjpeg.UvcCamera;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/**
 * The floating preview window, shown and hidden by FroegroundReceiver's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    @ClassRule
    public static TemporaryFolder card = new TemporaryFolder();

    @Test
    public void showSnapshotHideAndDoubleTap() throws Exception {
        // The card folder is set before the service starts the camera, so the photo lands in this
        // temporary folder.
        System.setProperty(UvcCamera.DIR_PROPERTY, card.getRoot().getPath());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        new AppHost().service(ForegroundService.class);
        // The shadow lists every view added to the window manager, which gives the window count.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));

        // A second "show" keeps the one window.
        app.sendBroadcast(new Intent(FroegroundReceiver.ACTION_SHOW_POPU_WINDOW));
        app.sendBroadcast(new Intent(FroegroundReceiver.ACTION_SHOW_POPU_WINDOW));
        // The broadcasts are delivered on the main looper, so it is idled before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(1, windows.getViews().size());
        View window = windows.getViews().get(0);

        // The picture button: the camera writes a photo to its card and one to the snapshot folder.
        window.findViewById(R.id.take_picture).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.capture_success), ShadowToast.getTextOfLatestToast());
        // The photo must appear in two places: the photo folder on the camera's card and the app's
        // Const.JPG_PATH folder.
        assertTrue(new File(card.getRoot(), "photo").list().length > 0);
        assertTrue(new File(Const.JPG_PATH).list().length > 0);

        app.sendBroadcast(new Intent(FroegroundReceiver.ACTION_HIDE_POPU_WINDOW));
        ShadowLooper.idleMainLooper();
        // Hiding removes the view from the window manager, so the count drops to zero.
        assertEquals(0, windows.getViews().size());

        // A double tap opens the main screen and hides the window.
        app.sendBroadcast(new Intent(FroegroundReceiver.ACTION_SHOW_POPU_WINDOW));
        ShadowLooper.idleMainLooper();
        // Two down/up pairs at the same spot and close in time count as a double tap.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the main screen also removes the floating window.
        assertEquals(0, windows.getViews().size());
    }
}
