/*
 * Shows the PiP window under the zh locale with the edog service registered. It turns the edog
 * switch on through its stored preference and waits for the edog panel. It then feeds one GPS fix
 * through the shadow LocationManager and reads back the car speed text and the direction image.
 */
package com.quamedex.recorder.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.R;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.service.ForegroundService;
import com.quamedex.recorder.utils.SharedPreferencesUtil;
import com.hdsc.edog.service.TuzhiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import cn.mellator.desktop.window.floating.FloatingWindowHostService;

/**
 * The PiP view's edog part (Chinese locale, where it binds the edog service): the edog switch
 * shows its panel, and a GPS fix sets the car's speed and the direction image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh")
public class PipEdogTest {

    @Test
    public void edogSwitchShowsThePanelAndAGpsFixSetsSpeedAndDirection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
        AppHost host = new AppHost();
        host.service(ForegroundService.class);
        // Registered only in this test, because the edog part binds this service in this locale.
        host.service(TuzhiService.class);
        host.service(FloatingWindowHostService.class);

        DesktopLauncher.show(app, 0, 0, 680, 442);
        PipView pip = DesktopLauncher.pipView(app);
        View edog = pip.findViewById(R.id.edog_layout);
        // Hidden until the switch is on, so the wait below proves that the preference change
        // reached the view.
        assertEquals(View.GONE, edog.getVisibility());
        SharedPreferencesUtil.setEdogMainBtnToggle(app, true);
        assertTrue(AppHost.await(() -> edog.getVisibility() == View.VISIBLE));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(20f);
        fix.setBearing(90f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The fix reaches its listeners through the main looper, and idling runs them before the
        // views are read.
        ShadowLooper.idleMainLooper();
        // 20 m/s is 72 km/h (20 x 3.6), shown without decimals.
        assertEquals("72", ((TextView) pip.findViewById(R.id.car_speed)).getText().toString());
        // East: the third of the eight direction images.
        Drawable direction = ((ImageView) pip.findViewById(R.id.main_iv_direction)).getDrawable();
        // getDrawable returns a separate drawable object, so the images are compared by their
        // top-left pixel rather than by identity.
        assertEquals(pixel(app.getDrawable(R.mipmap.edog_dir2)), pixel(direction));
        // Guards the check above: if the first and third images shared that pixel, the equality
        // would prove nothing.
        assertNotEquals(pixel(app.getDrawable(R.mipmap.edog_dir0)), pixel(direction));
    }

    /**
     * Throws ClassCastException for any drawable that is not a BitmapDrawable.
     */
    private static int pixel(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }
}
