package cn.mellator.desktop.window.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's part of the desktop window: it finds the app's service by its action, binds it
 * and drives the window through the controller it gets back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesktopWindowJobTest {
    static final List<String> calls = new ArrayList<>();

    /** A window view as an app writes one. */
    public static class LabelWindowView extends BaseWindowView {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public View onCreate() {
            TextView view = new TextView(getContext());
            view.setText("window");
            return view;
        }

        @Override
        public void onShow(View container) {
            calls.add("show " + x() + "," + y() + " " + width() + "x" + height());
        }

        @Override
        public void onLocationChanged(int x, int y, int width, int height) {
            calls.add("location " + x() + "," + y());
        }

        @Override
        public void onHide(View container) {
            calls.add("hide");
        }

        @Override
        public void onDestroy(View container) {
            calls.add("destroy " + (container == null ? "detached" : "attached"));
        }
    }

    @Test
    public void launcherBindsShowsMovesHidesAndDestroysTheWindow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        calls.clear();

        // The launcher looks for the app's desktop window service by its action.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("cn.mellator.desktop.window.DESKTOP_WINDOW_SERVICE").setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        Intent bind = new Intent().setClassName(app, found.get(0).serviceInfo.name);
        // Android's part: create the service and hand its binder to the one who binds it.
        ServiceController<FloatingWindowHostService> service = Robolectric.buildService(FloatingWindowHostService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.get().onBind(bind));

        IFloatingWindowController[] controller = new IFloatingWindowController[1];
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                controller[0] = IFloatingWindowController.Stub.asInterface(binder);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        assertTrue(app.bindService(bind, connection, Context.BIND_AUTO_CREATE));
        ShadowLooper.idleMainLooper();
        assertNotNull(controller[0]);

        controller[0].init(LabelWindowView.class.getName());
        controller[0].show(100, 40, 600, 300);
        ShadowLooper.idleMainLooper();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, wm.getViews().size());
        View window = wm.getViews().get(0);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(2037, lp.type);
        assertEquals("100,40 600x300", lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
        assertEquals("window", ((TextView) ((ViewGroup) window).getChildAt(0)).getText().toString());

        controller[0].locationChanged(300, 80, 600, 300);
        assertEquals(300, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        controller[0].hide();
        assertTrue(wm.getViews().isEmpty());
        controller[0].destroy();
        app.unbindService(connection);
        service.unbind().destroy();

        assertEquals(List.of("show 100,40 600x300", "location 300,80", "hide", "destroy detached"), calls);
    }
}
