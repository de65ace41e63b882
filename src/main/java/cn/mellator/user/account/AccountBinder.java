/*
 * Serves the account manager Binder interface to client apps. Each request is passed to an
 * ILoginServiceModel, and its results come back through local callback stubs. These stubs update
 * the IUser cache, answer the calling client, then broadcast the event to every listener
 * registered through addLoginResponse. Login and token results are saved before anyone is told,
 * while listed server error codes clear the cache and trigger a logout broadcast. The cache
 * getters read IUser directly and do not go through the model.
 */
package cn.mellator.user.account;

import android.os.Build;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.IAccountManager;
import cn.mellator.user.IAccountManagerResponse;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;

import com.quamedex.bases.utils.DFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBinder extends IAccountManager.Stub {
    private static final String TAG = "AccountBinder";
    private ILoginServiceModel mILoginServiceModel;
    private IUser mIUser;
    /**
     * Listeners belong to this binder instance only; RemoteCallbackList drops a listener when its
     * process dies. Each beginBroadcast must be followed by finishBroadcast, because starting a
     * second broadcast while one is open throws IllegalStateException.
     */
    private final RemoteCallbackList<IAccountManagerResponse> mResponses = new RemoteCallbackList<>();

    public AccountBinder(IUser user, ILoginServiceModel loginServiceModel) {
        this.mIUser = user;
        this.mILoginServiceModel = loginServiceModel;
    }

    @Override // cn.mellator.user.IAccountManager
    public boolean isAuth() throws RemoteException {
        DFLog.d(TAG, "isAuth");
        return true;
    }

    @Override // cn.mellator.user.IAccountManager
    public void getLoginUserInfo(String appKey, String packageName, final LoginResponse response) throws RemoteException {
        DFLog.d(TAG, "getLoginUserInfo %s", response);
        // The caller's response is not handed to the model; it is wrapped so this binder sees
        // every result first and can update the cache and listeners.
        this.mILoginServiceModel.getUserInfo(appKey, packageName, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserInfo(UserBean user) throws RemoteException {
                // The caller is told before listeners, and a null caller is allowed. If the
                // caller's callback throws, the exception propagates and the broadcast below is
                // skipped.
                if (response != null) {
                    response.onGetUserInfo(user);
                }
                // beginBroadcast takes a snapshot and returns its size. The loop indexes that
                // snapshot, and finishBroadcast must run afterwards or the next broadcast on this
                // list fails.
                int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                DFLog.d(AccountBinder.TAG, "onGetUserInfo 分发数 %s", beginBroadcast);
                for (int i = 0; i < beginBroadcast; i++) {
                    // A failure is caught per listener, so one dead or failing listener does not
                    // stop delivery to the rest.
                    try {
                        // Unlike the JSON path below, user info received here is forwarded but not
                        // saved to the cache.
                        AccountBinder.this.mResponses.getBroadcastItem(i).onGetUser(user);
                    } catch (Exception e) {
                        DFLog.e(AccountBinder.TAG, e, "onGetUser");
                    }
                }
                AccountBinder.this.mResponses.finishBroadcast();
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                if (response != null) {
                    response.onServerError(errorCode);
                }
                // For these two codes, the caller first gets the raw error, then the cache is
                // cleared and every listener receives onLoginOut.
                if ("CD004028".equals(errorCode) || "CD004007".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    AccountBinder.this.loginOutDispatch();
                }
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserJson(String userJsonString) throws RemoteException {
                // user stays null when the JSON is malformed or json2Bean yields null. In that
                // case nothing is saved, the caller gets no callback and no listener is notified.
                UserBean user = null;
                try {
                    user = UserBean.json2Bean(new JSONObject(userJsonString));
                } catch (JSONException e) {
                    DFLog.e(AccountBinder.TAG, e, "onGetUserJson");
                }
                if (user != null) {
                    // The user is saved before anyone is notified, so a listener that calls
                    // getCacheUser already sees the new data.
                    AccountBinder.this.mIUser.saveUser(user);
                    if (response != null) {
                        response.onGetUserJson(userJsonString);
                    }
                    int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                    DFLog.d(AccountBinder.TAG, "onGetUserJson 分发数 %s", beginBroadcast);
                    for (int i = 0; i < beginBroadcast; i++) {
                        try {
                            // Listeners receive the original string, not the parsed bean.
                            AccountBinder.this.mResponses.getBroadcastItem(i).onGetUserJson(userJsonString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    AccountBinder.this.mResponses.finishBroadcast();
                }
            }
        });
    }

    /**
     * Shared by logout success, logout failures treated as success, and forced-logout error codes.
     * It sends onLoginOut to each listener and logs each failure separately.
     */
    private void loginOutDispatch() {
        int beginBroadcast = this.mResponses.beginBroadcast();
        DFLog.d(TAG, "分发数 %s", beginBroadcast);
        for (int i = 0; i < beginBroadcast; i++) {
            try {
                this.mResponses.getBroadcastItem(i).onLoginOut();
            } catch (Exception e) {
                DFLog.e(TAG, e, "loginOutDispatch");
            }
        }
        this.mResponses.finishBroadcast();
    }

    /**
     * Callers save the token first, so listeners that read the cache during onLogin see it.
     */
    private void loginDispatch(Token token) {
        int beginBroadcast = this.mResponses.beginBroadcast();
        DFLog.d(TAG, "分发数 %s", beginBroadcast);
        for (int i = 0; i < beginBroadcast; i++) {
            try {
                this.mResponses.getBroadcastItem(i).onLogin(token);
            } catch (Exception e) {
                DFLog.e(TAG, e, "loginDispatch");
            }
        }
        this.mResponses.finishBroadcast();
    }

    @Override // cn.mellator.user.IAccountManager
    public void getLoginQRCode(int type, String appKey, String packageName, LoginQrCodeResponse response) throws RemoteException {
        DFLog.d(TAG, "getLoginQRCode %s", type);
        // The caller's response goes straight to the model, so QR-code results do not touch the
        // cache or the listeners.
        this.mILoginServiceModel.getLoginQrCode(type, appKey, packageName, response);
    }

    @Override // cn.mellator.user.IAccountManager
    public void loginOut(final LogoutResponse logoutResponse) throws RemoteException {
        DFLog.d(TAG, "loginOut %s", logoutResponse);
        this.mILoginServiceModel.loginOut(new LogoutResponse.Stub() {

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutSuccess() throws RemoteException {
                // The cache is cleared before the caller and listeners hear of the logout.
                AccountBinder.this.mIUser.clear();
                if (logoutResponse != null) {
                    logoutResponse.onLogoutSuccess();
                }
                AccountBinder.this.loginOutDispatch();
            }

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutFailure(String errorCode) throws RemoteException {
                // This code is handled as if the logout had succeeded: the cache is cleared, the
                // caller receives onLogoutSuccess rather than a failure, and listeners get
                // onLoginOut.
                if ("CD004028".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    if (logoutResponse != null) {
                        logoutResponse.onLogoutSuccess();
                    }
                    AccountBinder.this.loginOutDispatch();
                    return;
                }
                // Any other code reaches only the caller; the cache is left as is and no broadcast
                // is sent.
                if (logoutResponse != null) {
                    logoutResponse.onLogoutFailure(errorCode);
                }
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void requestAuth(String appKey, String packageName) throws RemoteException {
        DFLog.d(TAG, "requestAuth %s", packageName);
        this.mILoginServiceModel.requestAuth(appKey, packageName);
    }

    @Override // cn.mellator.user.IAccountManager
    public void requestScanLoginResult(String code, final LoginResponse response) throws RemoteException {
        this.mILoginServiceModel.tryRequestLoginResult(code, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
                // The order is: save the token, tell the caller, then broadcast onLogin to
                // listeners via loginDispatch.
                AccountBinder.this.mIUser.saveTokenBean(token);
                if (response != null) {
                    response.onLogin(token);
                }
                AccountBinder.this.loginDispatch(token);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                // Errors are only forwarded; the cache and the listeners are left untouched.
                if (response != null) {
                    response.onServerError(errorCode);
                }
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserInfo(UserBean userInfo) throws RemoteException {
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserJson(String userJsonString) throws RemoteException {
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void refreshToken(final TokenRefreshResponse tokenRefreshResponse) throws RemoteException {
        this.mILoginServiceModel.refreshToken(new TokenRefreshResponse.Stub() {

            @Override // cn.mellator.user.response.TokenRefreshResponse
            public void onGetToken(Token token) throws RemoteException {
                // The refreshed token replaces the cached one before the caller or any listener is
                // told.
                AccountBinder.this.mIUser.saveTokenBean(token);
                if (tokenRefreshResponse != null) {
                    tokenRefreshResponse.onGetToken(token);
                }
                int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                DFLog.d(AccountBinder.TAG, "分发数 %s", beginBroadcast);
                for (int i = 0; i < beginBroadcast; i++) {
                    try {
                        // Listeners get onTokenRefresh here rather than onLogin, so they can tell
                        // a refresh from a new login.
                        AccountBinder.this.mResponses.getBroadcastItem(i).onTokenRefresh(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AccountBinder.this.mResponses.finishBroadcast();
            }

            @Override // cn.mellator.user.response.TokenRefreshResponse
            public void onGetTokenFailure(String errorCode) throws RemoteException {
                if (tokenRefreshResponse != null) {
                    tokenRefreshResponse.onGetTokenFailure(errorCode);
                }
                // Only this one code forces a logout here, whereas getLoginUserInfo also reacts to
                // a second code.
                if ("CD004028".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    AccountBinder.this.loginOutDispatch();
                }
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void getVerificationCode(String email, VerificationCodeResponse verificationCodeResponse) throws RemoteException {
        // Passed straight through; the result does not touch the cache or the listeners.
        this.mILoginServiceModel.getVerificationCode(email, verificationCodeResponse);
    }

    @Override // cn.mellator.user.IAccountManager
    public void loginByAccount(String email, String code, String appKey, String packageName, final LoginResponse response) throws RemoteException {
        // Follows the same save, answer and broadcast flow as requestScanLoginResult, but logs in
        // with email and code.
        this.mILoginServiceModel.getAccountLoginResult(email, code, appKey, packageName, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
                AccountBinder.this.mIUser.saveTokenBean(token);
                if (response != null) {
                    response.onLogin(token);
                }
                AccountBinder.this.loginDispatch(token);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                if (response != null) {
                    response.onServerError(errorCode);
                }
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserInfo(UserBean userInfo) throws RemoteException {
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserJson(String userJsonString) throws RemoteException {
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void syncTokenAndUser(String tokenJsonString, String userJsonString) throws RemoteException {
        try {
            // An empty or null string gives null for that part, so a blank token with a valid user
            // JSON leads to compareTokenTime(user, null). Malformed JSON in either string throws
            // before compareTokenTime, so nothing is synced at all.
            Token token = !TextUtils.isEmpty(tokenJsonString) ? Token.json2Bean(new JSONObject(tokenJsonString)) : null;
            UserBean user = !TextUtils.isEmpty(userJsonString) ? UserBean.json2Bean(new JSONObject(userJsonString)) : null;
            this.mILoginServiceModel.compareTokenTime(user, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // cn.mellator.user.IAccountManager
    public void syncUser(String userJsonString) throws RemoteException {
    }

    @Override // cn.mellator.user.IAccountManager
    public Token getCacheToken() throws RemoteException {
        DFLog.d(TAG, "getCacheToken");
        // Reads the cached token from IUser without contacting the model.
        return this.mIUser.getTokenBean();
    }

    @Override // cn.mellator.user.IAccountManager
    public UserBean getCacheUser() throws RemoteException {
        DFLog.d(TAG, "getCacheUser");
        return this.mIUser.getUser();
    }

    @Override // cn.mellator.user.IAccountManager
    public void syncAuthPackageName(String currentPackageName) throws RemoteException {
        DFLog.d(TAG, "syncAuthPackageName %s", currentPackageName);
    }

    @Override // cn.mellator.user.IAccountManager
    public void syncData(UserBean user, Token token) throws RemoteException {
        DFLog.d(TAG, "syncData %s %s", token, user);
        this.mILoginServiceModel.compareTokenTime(user, token);
    }

    @Override // cn.mellator.user.IAccountManager
    public void addLoginResponse(IAccountManagerResponse response) throws RemoteException {
        // A null listener is ignored. Registration is keyed by the listener's binder, and the
        // entry goes away by itself if that process dies.
        if (response != null) {
            DFLog.d(TAG, "register response %s", response);
            this.mResponses.register(response);
        }
        // The registered count is logged only on KitKat and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DFLog.d(TAG, "addLoginResponse mResponses %s", this.mResponses.getRegisteredCallbackCount());
        }
    }

    @Override // cn.mellator.user.IAccountManager
    public void removeLoginResponse(IAccountManagerResponse response) throws RemoteException {
        // A null listener is ignored; unregistering one that was never added changes nothing.
        if (response != null) {
            this.mResponses.unregister(response);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            DFLog.d(TAG, "removeLoginResponse mResponses %s", this.mResponses.getRegisteredCallbackCount());
        }
    }
}
