package cn.mellator.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.mellator.user.account.AccountService;
import cn.mellator.user.account.ClientConfig;
import cn.mellator.user.account.OsAccountService;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.account.client.ServiceInitBroadcast;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.util.RegionUtils;

import com.quamedex.bases.utils.AppUtils;
import com.quamedex.recorder.AppHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.server.StandinServer;

/**
 * Test host for the login module: the app process as it starts (UserManager's AccountManager.init,
 * with Android's part of binding the manifest account service done in this process), the stand-in
 * sign-in server, and the main looper run until the background answers arrive.
 */
final class AccountHost {
    static final String DOMAIN = "https://recorder.car.example/recorder/api";

    final Application app = RuntimeEnvironment.getApplication();
    /** What the listener registered as UserManager registers its own heard, in order. */
    final List<String> heard = new CopyOnWriteArrayList<>();

    private AccountHost() {
    }

    /**
     * A new app process (the account singletons start empty, as after a process start) whose
     * AccountManager is initialised as UserManager.init does and bound to its account service.
     */
    static AccountHost start(boolean overseas) throws Exception {
        StandinServer.start();
        StandinServer.reset();
        setStatic(AccountManager.class, "INSTANCE", null);
        ((Map<?, ?>) getStatic(UserMgr.class, "userMap")).clear();
        setStatic(ServiceInitBroadcast.class, "INSTANCE", null);
        setStatic(RegionUtils.class, "sRegion", -1);

        AccountHost host = new AccountHost();
        AppHost.signPackage(host.app);
        AppUtils.init(host.app);
        ClientConfig.Builder builder = new ClientConfig.Builder().setDomainName(DOMAIN)
                .excludeConfigKey("LOG").setVersionRegion(overseas ? 1 : 0).setLoginPageAdId("ZHTY006");
        if (overseas) {
            builder.setOsDomainName(DOMAIN);
        }
        AtomicBoolean bound = new AtomicBoolean();
        AccountManager.get().init(host.app, "YOUR_APP_ID", builder.create(), new AccountManager.InitListener() {
            @Override
            public void success() {
                AccountManager.get().addLoginListener(host.listener);
                bound.set(true);
            }

            @Override
            public void error(String code, String msg) {
                host.heard.add("init error " + code + " " + msg);
            }
        });
        // Android's part of bindService: the manifest service is created in this process and the
        // binder its onBind returns goes to the connection. The main looper stays still meanwhile,
        // so init's SERVICE_INIT broadcast, and with it the bind, comes after.
        Class<? extends Service> serviceClass = overseas ? OsAccountService.class : AccountService.class;
        ComponentName component = new ComponentName(host.app, serviceClass);
        Service service = Robolectric.buildService(serviceClass).get();
        service.onCreate();
        shadowOf(host.app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent("cn.mellator.account.service").setComponent(component)));
        host.waitFor(bound::get, "account service bound " + host.heard);
        return host;
    }

    private final IAccountManagerResponse.Stub listener = new IAccountManagerResponse.Stub() {
        @Override
        public void onLogin(Token token) {
            heard.add("onLogin " + token.getToken());
        }

        @Override
        public void onTokenRefresh(Token token) {
            heard.add("onTokenRefresh " + token.getToken());
        }

        @Override
        public void onLoginOut() {
            heard.add("onLoginOut");
        }

        @Override
        public void onGetUser(UserBean userBean) {
            heard.add("onGetUser " + userBean.getUserName());
        }

        @Override
        public void onGetUserJson(String json) {
        }

        @Override
        public void onError(String code, String msg) {
            heard.add("onError " + code);
        }
    };

    /** Logs the user in through the client, as the login screen does, with a phone's scan. */
    Token loginByScan(String uid) {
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
        waitFor(() -> code.get() != null, "QR code");
        assertEquals(code.get(), StandinServer.scanQr(uid));
        Answer answer = new Answer();
        AccountManager.get().getLoginClient().getScanLoginResponse(code.get(), answer);
        waitFor(() -> answer.result.get() != null, "login");
        assertTrue(answer.result.get().toString(), answer.result.get() instanceof Token);
        return (Token) answer.result.get();
    }

    /** Keeps the first answer given to a LoginResponse: a Token, a UserBean or an error code. */
    static final class Answer extends LoginResponse.Stub {
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onLogin(Token token) {
            result.compareAndSet(null, token);
        }

        @Override
        public void onServerError(String code) {
            result.compareAndSet(null, "error " + code);
        }

        @Override
        public void onGetUserInfo(UserBean userBean) {
            result.compareAndSet(null, userBean);
        }

        @Override
        public void onGetUserJson(String userJson) {
        }
    }

    /** Runs the main looper until the condition holds (answers come from worker threads). */
    void waitFor(BooleanSupplier condition, String what) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /**
     * Lets the main looper's clock run on, as time passes on a device: in steps, so that a task a
     * task posts with a delay runs at its time too.
     */
    void pass(Duration time) {
        for (long step = 0; step < time.toMillis(); step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper for a while of real time, for answers that should not come. */
    void settle(long millis) {
        long end = System.nanoTime() + Duration.ofMillis(millis).toNanos();
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    /** The user id (the "sub" claim) of a JWT. */
    static String subject(String jwt) throws Exception {
        String payload = jwt.split("\\.")[1];
        return new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8))
                .getString("sub");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
