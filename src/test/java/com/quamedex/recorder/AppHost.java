package com.quamedex.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.IBinder;

import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.remoteControl.utils.PreferencesUtils;
import com.quamedex.recorder.service.UpLoadService;
import com.quamedex.recorder.utils.Utils;

import cn.mellator.user.account.AccountService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does for a test what Android does for the app in its process: starts the launcher activity,
 * creates each own service once when it is started or bound, hands its binder to bindService
 * callers and delivers every start request to the running instance.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;

    /**
     * The login module, set up as the app starts, binds its account service by action.
     */
    public AppHost() {
        signPackage(app);
        service(AccountService.class, new Intent("cn.mellator.account.service"));
    }

    /**
     * Android's part of an installed package: its signing certificate, which the package manager
     * hands out as signingInfo for GET_SIGNING_CERTIFICATES (Robolectric leaves it out).
     */
    public static void signPackage(Application app) {
        signPackage(app, app.getPackageName(), "30820122300d06092a");
    }

    /** The same for another installed package, signed with the given certificate. */
    public static void signPackage(Application app, String packageName, String certificate) {
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[]{new Signature(certificate)});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packageName).signingInfo = signing;
    }

    /**
     * The running instance of an own service, created (and offered to bindService) on first use.
     */
    public <T extends Service> T service(Class<T> cls) {
        return service(cls, new Intent());
    }

    @SuppressWarnings("unchecked")
    private <T extends Service> T service(Class<T> cls, Intent bind) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls).create();
            services.put(cls, controller);
            bind.setComponent(new ComponentName(app, cls));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    bind.getComponent(), controller.get().onBind(bind));
        }
        return (T) controller.get();
    }

    /**
     * Binds an own service as another app does: resolves the manifest action to the service, binds
     * it and returns the binder its connection is handed.
     */
    public IBinder bind(String action) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(new Intent(action).setPackage(app.getPackageName()), 0);
        Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
        service(cls);
        IBinder[] bound = new IBinder[1];
        app.bindService(new Intent().setComponent(new ComponentName(app, cls)), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        await(() -> bound[0] != null);
        return bound[0];
    }

    /**
     * Delivers the start requests made so far, in order. UpLoadService, which the camera service
     * binds as it is created, is up first.
     */
    public void runStartedServices() throws ClassNotFoundException {
        service(UpLoadService.class);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            service(cls);
            services.get(cls).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Starts the activity the manifest names for MAIN/LAUNCHER with the launcher's intent.
     */
    public ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main).setup();
    }

    /**
     * Starts the app from the launcher, with the permissions it asks for granted, up to the main
     * screen. The recorder is activated for its firmware (set here, in test code: only a successful
     * activation stores it), so the activation dialog lets the main screen be.
     */
    public ActivityController<? extends Activity> openMain() throws ClassNotFoundException {
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        Activity guide = launch().get();
        runStartedServices();
        PreferencesUtils.putString(app, "ActivationDVRVersionName", Utils.getDVRVersionName());
        return follow(guide);
    }

    /**
     * Starts the activity that from asked for last.
     */
    public ActivityController<? extends Activity> follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds of real time (the
     * camera sends its frames from its own thread).
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
