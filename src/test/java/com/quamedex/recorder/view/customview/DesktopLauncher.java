package com.quamedex.recorder.view.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import cn.mellator.desktop.window.floating.IFloatingWindowController;

/**
 * The launcher's part of the desktop window: it finds the app's desktop window service by its
 * action, binds it and drives the window through the controller it gets back. (Android's part,
 * creating the service and handing its binder over, is AppHost's.)
 */
final class DesktopLauncher implements ServiceConnection {
    private final Context context;
    IFloatingWindowController controller;

    DesktopLauncher(Context context) {
        this.context = context;
    }

    void bind() {
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(
                new Intent("cn.mellator.desktop.window.DESKTOP_WINDOW_SERVICE").setPackage(context.getPackageName()), 0);
        Intent intent = new Intent().setComponent(new ComponentName(context.getPackageName(), found.get(0).serviceInfo.name));
        assertTrue(context.bindService(intent, this, Context.BIND_AUTO_CREATE));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Binds, and shows the window at the given bounds. The launcher's setting names no view
     * class, so the app's windowViews meta-data decides.
     */
    static DesktopLauncher show(Context context, int x, int y, int width, int height) throws RemoteException {
        DesktopLauncher launcher = new DesktopLauncher(context);
        launcher.bind();
        launcher.controller.init(null);
        launcher.controller.show(x, y, width, height);
        ShadowLooper.idleMainLooper();
        return launcher;
    }

    /** The windows in the overlay. */
    static List<View> overlay(Context context) {
        ShadowWindowManagerImpl wm = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /** The app's view in the one window of the overlay. */
    static PipView pipView(Context context) {
        assertEquals(1, overlay(context).size());
        return (PipView) ((ViewGroup) overlay(context).get(0)).getChildAt(0);
    }

    void unbind() {
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        controller = IFloatingWindowController.Stub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        controller = null;
    }
}
