/*
 * Entry point of the account SDK, kept as one lazily created instance. init settles the mainland
 * or overseas region, sets up tracking and domain names, switches which of two account services is
 * enabled, installs a token authenticator on the shared HTTP client, selects the matching API
 * backend and asks a LoginClient to authorize the app key. The asynchronous result of that request
 * sets initState, which checkSdkInit reads to gate the login, logout, user-info and listener
 * methods. onAppVersionInfoChange repeats the region-dependent steps with a fresh LoginClient when
 * the region flips, and the login launchers throw IllegalArgumentException when called in the
 * wrong region.
 */
package cn.mellator.user;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import cn.mellator.user.account.AccountService;
import cn.mellator.user.account.ClientConfig;
import cn.mellator.user.account.OsAccountService;
import cn.mellator.user.account.Region;
import cn.mellator.user.account.UserMgr;
import cn.mellator.user.account.client.BindServiceRule;
import cn.mellator.user.account.client.LoginClient;
import cn.mellator.user.account.client.ServiceInitBroadcast;
import cn.mellator.user.api.Api;
import cn.mellator.user.api.MainlandApi;
import cn.mellator.user.api.OverseasApi;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.TokenAuthenticator;
import com.quamedex.bases.net.request.HttpUtils;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.track.ITrack;
import cn.mellator.user.track.LoginTrack;
import cn.mellator.user.util.FileUtils;
import cn.mellator.user.util.RegionUtils;
import cn.mellator.user.util.ScreenParameter;
import cn.mellator.user.util.Util;
import cn.mellator.user.view.LoginActivity;
import cn.mellator.user.view.LogoutActivity;

import com.quamedex.bases.utils.DFLog;

import java.util.List;

public class AccountManager {
    private final static String TAG = "AccountManager";

    private ClientConfig mClientConfig;
    private Application mContext;
    private String mDomainName;
    private String mOsDomainName;
    private boolean isOverseas;
    private ITrack mITrack;
    private LoginClient mLoginClient;

    /**
     * Set only by the authorization callbacks, true after success and false after error; until the
     * first callback arrives it stays false.
     */
    private boolean initState;


    public ClientConfig getClientConfig() {
        return mClientConfig;
    }

    /**
     * Volatile so the double-checked locking in get publishes a fully constructed instance.
     */
    private static volatile AccountManager INSTANCE;

    public static AccountManager get() {
        if (INSTANCE == null) {
            synchronized (AccountManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AccountManager();
                }
            }
        }
        return INSTANCE;
    }

    private AccountManager() {
    }

    public void init(Application context, String appKey, ClientConfig config) {
        init(context, appKey, config, null, null);
    }

    public void init(Application context, String appKey, ClientConfig config, InitListener initListener) {
        init(context, appKey, config, null, initListener);
    }

    /**
     * @param context      context
     * @param appKey       App公钥
     * @param config       配置参数
     * @param iTrack       点打采接口 （ 为空时默认使用 LoginTrack ）
     * @param initListener 初始化成功回调
     */
    public void init(Application context, String appKey, ClientConfig config,
                     ITrack iTrack, InitListener initListener) {

        //初始化成功 直接调用
        if (initState && initListener != null) {
            // When already initialized, success is reported at once, yet init still runs through
            // and requests authorization again, so the listener may also hear the new result.
            initListener.success();
        }
        // These argument checks come after that early callback, so they still throw on a null
        // context or config.
        if (context == null) {
            throw new IllegalArgumentException("context must have");
        }
        if (config == null) {
            throw new IllegalArgumentException("config must have");
        }
        //初始化区域
        if (config.getRegion() >= 0) {
            // A negative region leaves the region already held by RegionUtils in place; any value
            // other than OVERSEAS selects the mainland.
            RegionUtils.initSetRegion(config.getRegion() == Region.OVERSEAS);
        }

        mContext = context;

        ScreenParameter.getInstance().setup(context);

        // Read back from RegionUtils rather than from config, so it also covers a config that gave
        // no region.
        boolean isOverseas = RegionUtils.isOverseasRegion(mContext);

        //点打采接口
        mITrack = iTrack;
        if (mITrack == null) {
            mITrack = new LoginTrack(context, context.getPackageName(), isOverseas);
        }

        mDomainName = config.getDomainName();
        mOsDomainName = config.getOsDomainName();
        // Only both being null is rejected; the check runs before the file overrides below, so a
        // domain supplied only through them is not enough.
        if (mDomainName == null && mOsDomainName == null) {
            throw new IllegalArgumentException("domainName must have");
        }

        if (config.getReadExternalStorageConfigEnable()) {
            //本地文件调试代码
            List<String> excludeConfigKeys = config.getExcludeConfigKey();

            // Each override applies unless its key is in the exclude list, and a null list
            // excludes nothing; the configured domain is passed as the second argument of
            // readUserProp.
            if (excludeConfigKeys == null || !excludeConfigKeys.contains("LOG")) {
                DFLog.DEBUG = Boolean.parseBoolean(FileUtils.readUserProp("LOG", "false"));
            }
            if (excludeConfigKeys == null || !excludeConfigKeys.contains("DOMAIN_NAME")) {
                mDomainName = FileUtils.readUserProp("DOMAIN_NAME", mDomainName);
            }
            if (excludeConfigKeys == null || !excludeConfigKeys.contains("OS_DOMAIN_NAME")) {
                mOsDomainName = FileUtils.readUserProp("OS_DOMAIN_NAME", mOsDomainName);
            }
        }

        //切换服务
        disableAndAbleTargetService(context);

        // 注入用户信息
        UserMgr userMgr = UserMgr.get(mContext, RegionUtils.getRegion());
        // The authenticator is built from the user store of the region just settled above.
        HttpUtils.get().setAuthenticator(new TokenAuthenticator(userMgr, RegionUtils.getRegion()));

        // The field is set only here, after the service switch, which reads the region from
        // RegionUtils instead.
        this.isOverseas = isOverseas;
        Api.init(isOverseas ? new OverseasApi(mOsDomainName) : new MainlandApi(mDomainName));

        Log.i(TAG, "LOG " + DFLog.DEBUG + " DOMAIN " + mDomainName + " OS_DOMAIN " + mOsDomainName);

        // The client is created once; a later init keeps the first one, with the region and app
        // key it was built with.
        if (mLoginClient == null) {
            mLoginClient = new LoginClient(mContext, isOverseas, new BindServiceRule(), mITrack, appKey);
        }

        // Stored only after every check above has passed, so an init that throws leaves the
        // earlier config in place.
        mClientConfig = config;

        // Asynchronous: init returns before initState changes, so methods gated by checkSdkInit
        // log and do nothing until success arrives.
        mLoginClient.requestAuth(appKey, new InitListener() {
            @Override
            public void success() {
                initState = true;
                if (initListener != null) {
                    initListener.success();
                }
            }

            @Override
            public void error(String code, String msg) {
                initState = false;
                if (initListener != null) {
                    initListener.error(code, msg);
                }
            }
        });

        //发送注册广播
        ServiceInitBroadcast.get(mContext).broadcastServiceInit();
    }

    /**
     * app 版本信息改变回调
     *
     * @param appKey          App公钥
     * @param versionRegion    0 国内 1 海外
     * @param initListener    初始化成功回调
     */
    public void onAppVersionInfoChange(String appKey, int versionRegion, InitListener initListener) {
        // Needs a completed init call, since it reuses mContext, mClientConfig, mITrack and the
        // domain names.
        if (mContext == null) {
            throw new IllegalArgumentException("account sdk need init first");
        }

        //版本没变更 不处理
        if ((versionRegion == Region.OVERSEAS) == isOverseas) {
            // Only the overseas or mainland choice is compared; every versionRegion value other
            // than OVERSEAS counts as mainland.
            DFLog.e(TAG, "the app version is same");
            return;
        }
        isOverseas = versionRegion == Region.OVERSEAS;
        //初始化区域
        RegionUtils.initSetRegion(versionRegion == Region.OVERSEAS);
        // Keeps the stored config's builder in line with the new region.
        mClientConfig.getBuilder().setVersionRegion(versionRegion);

        if (mLoginClient != null) {
            // The old client is destroyed before the new region's service is enabled and a new
            // client is bound.
            mLoginClient.destroy();
        }

        //切换服务
        disableAndAbleTargetService(mContext);

        // 注入用户信息
        UserMgr userMgr = UserMgr.get(mContext, RegionUtils.getRegion());
        HttpUtils.get().setAuthenticator(new TokenAuthenticator(userMgr, RegionUtils.getRegion()));

        Api.init(isOverseas ? new OverseasApi(mOsDomainName) : new MainlandApi(mDomainName));

        mLoginClient = new LoginClient(mContext, versionRegion == Region.OVERSEAS, new BindServiceRule(), mITrack, appKey);

        // Unlike in init, these callbacks leave initState alone, so checkSdkInit keeps the result
        // of the earlier authorization.
        mLoginClient.requestAuth(appKey, new InitListener() {
            @Override
            public void success() {
                if (initListener != null) {
                    initListener.success();
                }
            }

            @Override
            public void error(String code, String msg) {
                if (initListener != null) {
                    initListener.error(code, msg);
                }
            }
        });

        //发送注册广播
        ServiceInitBroadcast.get(mContext).broadcastServiceInit();
    }


    /**
     * 切换账号服务
     */
    private void disableAndAbleTargetService(Application context) {
        // Exactly one of the two services ends up enabled: overseas enables OsAccountService and
        // disables AccountService, mainland the reverse. DONT_KILL_APP keeps the app's process
        // running across the change.
        boolean overseas = RegionUtils.isOverseasRegion(context);
        ComponentName disableServiceName = overseas ?
                new ComponentName(context, AccountService.class) : new ComponentName(context, OsAccountService.class);
        ComponentName enableServiceName = overseas ?
                new ComponentName(context, OsAccountService.class) : new ComponentName(context, AccountService.class);

        DFLog.d(TAG, "disableTargetService %s", disableServiceName);
        DFLog.d(TAG, "enableTargetService %s", enableServiceName);

        context.getPackageManager().setComponentEnabledSetting(disableServiceName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        context.getPackageManager().setComponentEnabledSetting(enableServiceName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    /**
     * 查看个人中心
     *
     * @return true 成功跳转，false  未安装我的大屏应用
     */
    public boolean goPersonalCenter() {
        // Throws for overseas without checking init; on the mainland it opens the package named
        // below and returns whether that worked.
        if (isOverseas) {
            throw new IllegalArgumentException("overseas not support go personal center");
        }
        return Util.openApplication(mContext, "cn.mellator.travel");
    }

    /**
     * 登出
     */
    public void goLoginOutActivity() {
        // No cached token means no one is signed in, so the region's login screen opens instead; a
        // non-empty token leads to the logout screen.
        Token token = getCacheToken();
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            if (isOverseas) {
                LoginActivity.startByCarMateLogin(mContext);
            } else {
                LoginActivity.startByAppLogin(mContext);
            }
        } else {
            LogoutActivity.start(mContext);
        }

    }

    /**
     * 调起微信登录 (国内用户)
     */
    public void loginByWeChat() {
        // The region check comes first, so a call from the wrong region throws even before init;
        // after it, an uninitialized SDK only logs.
        if (isOverseas) {
            throw new IllegalArgumentException("overseas not support wechat login");
        }
        if (checkSdkInit()) {
            LoginActivity.startByWeChatLogin(mContext);
        }
    }

    /**
     * 调起App 登录(国内用户)
     */
    public void loginByQuameDexApp() {
        if (isOverseas) {
            throw new IllegalArgumentException("overseas not support QuameDex login");
        }
        if (checkSdkInit()) {
            LoginActivity.startByAppLogin(mContext);
        }
    }

    /**
     * 调起 CM 登录(海外用户)
     */
    public void loginByCarMate() {
        // Same order as the mainland launchers, with the region test inverted.
        if (!isOverseas) {
            throw new IllegalArgumentException("mainland not support car mate login");
        }
        if (checkSdkInit()) {
            LoginActivity.startByCarMateLogin(mContext);
        }
    }

    /**
     * 调起邮箱登录登录(海外用户)
     */
    public void loginByEmail() {
        if (!isOverseas) {
            throw new IllegalArgumentException("mainland not support email login");
        }
        if (checkSdkInit()) {
            LoginActivity.startByEmail(mContext);
        }
    }


    /**
     * 登出
     */
    public void loginOut(LogoutResponse response) {
        if (checkSdkInit()) {
            mLoginClient.loginOut(response);
        }
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(LoginResponse response) {
        if (checkSdkInit()) {
            mLoginClient.getUserInfo(response);
        }
    }

    /**
     * 是否登录
     *
     * @return true 登录
     */
    public boolean isLogin() {
        // Not gated by checkSdkInit; mLoginClient is null until init reaches its creation, and a
        // call on it before then throws NullPointerException. A token counts only when it is
        // non-null and non-empty.
        Token token = mLoginClient.getCacheToken();
        return token != null && !TextUtils.isEmpty(token.getToken());
    }

    /**
     * 从缓存获取用户信息
     *
     * @return 用户信息
     */
    public UserBean getCacheUser() {
        return mLoginClient.getCacheUser();
    }

    /**
     * 从缓存获取 Token
     *
     * @return Token
     */
    public Token getCacheToken() {
        return mLoginClient.getCacheToken();
    }

    /**
     * Like the cache getters, this runs without the init check and needs the client that init
     * creates.
     */
    public void refreshToken(TokenRefreshResponse response) {
        mLoginClient.refreshToken(response);
    }

    /**
     * 添加登录监听
     */
    public void addLoginListener(IAccountManagerResponse response) {
        if (checkSdkInit()) {
            mLoginClient.addLoginListener(response);
        }
    }

    /**
     * 移除添加登录监听
     */
    public void removeLoginListener(IAccountManagerResponse response) {
        if (checkSdkInit()) {
            mLoginClient.removeLoginListener(response);
        }
    }


    public LoginClient getLoginClient() {
        return mLoginClient;
    }

    public void unBind() {
        // Destroys the client without clearing mLoginClient or initState.
        mLoginClient.destroy();
    }

    public boolean checkSdkInit() {
        // Only the authorization result counts here; an init call that has returned is not enough
        // on its own.
        if (!initState) {
            DFLog.e(TAG, "sdk not init");
            return false;
        }
        return true;
    }

    /**
     * Called from the authorization request's callbacks and, on a repeated init, once directly by
     * init.
     */
    public interface InitListener {
        void success();

        void error(String code, String msg);
    }

}
