/*
 * Drives the QR and logout screens of the login module under Robolectric against StandinServer.
 * The first test opens LoginActivity through AccountManager and decodes the QR bitmap it shows
 * with ZXing. It then has the server mark the code scanned and checks that polling, begun by the
 * agreement tick, logs in and broadcasts onLogin. It also checks that polling stops once the
 * success dialog closes the screen. The second test logs in by scan, opens LogoutActivity the same
 * way and checks that its button ends the login.
 */
package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.mellator.user.bean.Token;
import cn.mellator.user.view.LoginActivity;
import cn.mellator.user.view.LogoutActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamedex.user.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginJobTest {

    @BeforeClass
    public static void servers() {
        StandinServer.start();
    }

    @Test
    public void loginScreenShowsTheQrCodeAndLogsInOnceThePhoneHasScannedIt() throws Exception {
        AccountHost host = AccountHost.start(false);
        AccountManager.get().goLoginOutActivity();
        // goLoginOutActivity picks the screen by login state: logged out it starts LoginActivity,
        // logged in, as in the second test, LogoutActivity.
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started).setup().get();

        ImageView qr = screen.findViewById(R.id.account_login_qr_code);
        // The image is filled in later, so the test waits until it is visible with a drawable; by
        // then the progress bar must be gone.
        host.waitFor(() -> qr.getVisibility() == View.VISIBLE && qr.getDrawable() != null, "QR image");
        assertEquals(View.GONE, screen.findViewById(R.id.pb).getVisibility());
        String shown = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // Polling runs once the agreement is ticked; the code is not scanned yet.
        screen.findViewById(R.id.account_agreement_check).performClick();
        // Time passed on the host gives polling its chance before any scan; no login may come of
        // it.
        host.pass(Duration.ofSeconds(3));
        host.settle(300);
        assertFalse(AccountManager.get().isLogin());

        // scanQr returns the key of the code it marks scanned; the decoded text must be that key
        // behind "recorder-login:", so the screen showed the current code.
        String key = StandinServer.scanQr("user-42");
        assertEquals("recorder-login:" + key, shown);
        host.pass(Duration.ofSeconds(3));
        host.waitFor(() -> AccountManager.get().isLogin(), "login");

        Token token = AccountManager.get().getCacheToken();
        assertEquals("user-42", AccountHost.subject(token.getToken()));
        // The broadcast carries the new access token itself, as "onLogin <token>"; on failure the
        // message lists everything heard.
        assertTrue(host.heard.toString(), host.heard.contains("onLogin " + token.getToken()));

        // The success dialog closes the screen after its countdown; logged in, the screen polls
        // no more (a further poll would find the code used up and load a new one in its place).
        host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                "success dialog");
        host.pass(Duration.ofSeconds(3));
        host.settle(500);
        assertTrue(screen.isFinishing());
        assertEquals(View.VISIBLE, qr.getVisibility());
        // Decoding again and matching the first text shows the image was never swapped for a new
        // code.
        assertEquals(shown, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
    }

    @Test
    public void logoutButtonLogsOut() throws Exception {
        AccountHost host = AccountHost.start(false);
        host.loginByScan("user-7");
        assertTrue(AccountManager.get().isLogin());

        AccountManager.get().goLoginOutActivity();
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), started.getComponent().getClassName());
        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, started).setup().get();
        screen.findViewById(R.id.account_logout_btn).performClick();

        // The button's logout completes later, so the test waits for isLogin to turn false before
        // checking the broadcast.
        host.waitFor(() -> !AccountManager.get().isLogin(), "logout");
        assertTrue(host.heard.toString(), host.heard.contains("onLoginOut"));
    }

    /**
     * Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, into one array
     * for ZXing's luminance source, then reads it as a QR code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        // One entry per pixel, width times height: a 300 by 300 bitmap needs 90000.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The bitmap is the code itself, square and unrotated: read it as such (searching it for
        // finder patterns misses about one code in four hundred with its one-module margin).
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
