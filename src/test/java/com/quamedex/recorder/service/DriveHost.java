package com.quamedex.recorder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import cn.mellator.user.AccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.bean.UserBean;

import com.quamedex.recorder.AppHost;
import com.quamedex.recorder.bean.FileBean;
import com.quamedex.recorder.presenter.MainPresenter;
import com.quamedex.recorder.user.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * The started app with its camera service and upload service up (the upload service bound as the
 * player binds it), a user logged in through the sign-in stand-in, and the upload broadcasts heard.
 */
final class DriveHost {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> heard = new CopyOnWriteArrayList<>();
    final UpLoadService uploads;

    DriveHost() throws Exception {
        shadowOf(app).grantPermissions(MainPresenter.PERMISSIONS);
        AppHost host = new AppHost();
        host.service(UpLoadService.class);
        host.service(ForegroundService.class);
        AtomicReference<UpLoadService> bound = new AtomicReference<>();
        app.bindService(new Intent(app, UpLoadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound.set(((UpLoadService.LoadUpBinder) service).getService());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter("update_success");
        filter.addAction("update_fail");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        await(() -> bound.get() != null && UserManager.Companion.get().getInitState(), "upload service and account service");
        uploads = bound.get();
    }

    /** Logs uid in as the login screen does once a phone has scanned its QR code. */
    String login(String uid) {
        AtomicReference<String> code = new AtomicReference<>();
        AccountManager.get().getLoginClient().getLoginQrCode(1, new LoginQrCodeResponse.Stub() {
            @Override
            public void onGetQrCode(String qrcode, String key, int expiresIn) {
                code.set(key);
            }

            @Override
            public void onError(String error) {
                code.set("error " + error);
            }
        });
        await(() -> code.get() != null, "QR code");
        assertEquals(code.get(), StandinServer.scanQr(uid));
        AccountManager.get().getLoginClient().getScanLoginResponse(code.get(), new LoginResponse.Stub() {
            @Override
            public void onLogin(Token token) {
            }

            @Override
            public void onServerError(String error) {
                fail("login: " + error);
            }

            @Override
            public void onGetUserInfo(UserBean userBean) {
            }

            @Override
            public void onGetUserJson(String userJson) {
            }
        });
        await(() -> AccountManager.get().isLogin(), "login");
        return uid;
    }

    /** Queues a file of the camera as the player does (its FileBean holds name and type). */
    void upload(String name, int type) {
        FileBean bean = new FileBean();
        bean.fileName = name;
        bean.fileType = type;
        uploads.addLoadUpList(bean, bean.fileName, type, null);
    }

    /** Puts a file of random bytes in a folder of the camera's card; returns its bytes. */
    static byte[] put(File card, String folder, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(name.hashCode()).nextBytes(data);
        File f = new File(new File(card, folder), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return data;
    }

    /** What the drive holds for uid under folder, or null. */
    static byte[] held(String uid, String folder, String name) throws Exception {
        File f = new File(new File(StandinServer.driveDir(uid), folder), name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    static void await(BooleanSupplier condition, String what) {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
