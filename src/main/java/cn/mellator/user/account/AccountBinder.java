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
    private final RemoteCallbackList<IAccountManagerResponse> mResponses = new RemoteCallbackList<>();

    public AccountBinder(IUser gWMUser, ILoginServiceModel loginServiceModel) {
        this.mIUser = gWMUser;
        this.mILoginServiceModel = loginServiceModel;
    }

    @Override // cn.mellator.user.IAccountManager
    public boolean isAuth() throws RemoteException {
        DFLog.d(TAG, "isAuth", new Object[0]);
        return true;
    }

    @Override // cn.mellator.user.IAccountManager
    public void getLoginUserInfo(String str, String str2, final LoginResponse response) throws RemoteException {
        DFLog.d(TAG, "getLoginUserInfo %s", response);
        this.mILoginServiceModel.getUserInfo(str, str2, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserInfo(UserBean user) throws RemoteException {
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onGetUserInfo(user);
                }
                int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                DFLog.d(AccountBinder.TAG, "onGetUserInfo 分发数 %s", Integer.valueOf(beginBroadcast));
                for (int i = 0; i < beginBroadcast; i++) {
                    try {
                        ((IAccountManagerResponse) AccountBinder.this.mResponses.getBroadcastItem(i)).onGetUser(user);
                    } catch (Exception e) {
                        DFLog.e(AccountBinder.TAG, e, "onGetUser", new Object[0]);
                    }
                }
                AccountBinder.this.mResponses.finishBroadcast();
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onServerError(errorCode);
                }
                if ("CD004028".equals(errorCode) || "CD004007".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    AccountBinder.this.loginOutDispatch();
                }
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onGetUserJson(String userJsonString) throws RemoteException {
                UserBean user = null;
                try {
                    user = UserBean.json2Bean(new JSONObject(userJsonString));
                } catch (JSONException e) {
                    DFLog.e(AccountBinder.TAG, e, "onGetUserJson", new Object[0]);
                }
                if (user != null) {
                    AccountBinder.this.mIUser.saveUser(user);
                    LoginResponse loginResponse = response;
                    if (loginResponse != null) {
                        loginResponse.onGetUserJson(userJsonString);
                    }
                    int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                    DFLog.d(AccountBinder.TAG, "onGetUserJson 分发数 %s", Integer.valueOf(beginBroadcast));
                    for (int i2 = 0; i2 < beginBroadcast; i2++) {
                        try {
                            ((IAccountManagerResponse) AccountBinder.this.mResponses.getBroadcastItem(i2)).onGetUserJson(userJsonString);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    AccountBinder.this.mResponses.finishBroadcast();
                }
            }
        });
    }

    private void loginOutDispatch() {
        int beginBroadcast = this.mResponses.beginBroadcast();
        DFLog.d(TAG, "分发数 %s", Integer.valueOf(beginBroadcast));
        for (int i = 0; i < beginBroadcast; i++) {
            try {
                this.mResponses.getBroadcastItem(i).onLoginOut();
            } catch (Exception e) {
                DFLog.e(TAG, e, "loginOutDispatch", new Object[0]);
            }
        }
        this.mResponses.finishBroadcast();
    }

    private void loginDispatch(Token token) {
        int beginBroadcast = this.mResponses.beginBroadcast();
        DFLog.d(TAG, "分发数 %s", Integer.valueOf(beginBroadcast));
        for (int i = 0; i < beginBroadcast; i++) {
            try {
                this.mResponses.getBroadcastItem(i).onLogin(token);
            } catch (Exception e) {
                DFLog.e(TAG, e, "loginDispatch", new Object[0]);
            }
        }
        this.mResponses.finishBroadcast();
    }

    @Override // cn.mellator.user.IAccountManager
    public void getLoginQRCode(int expireMinutes, String appId, String appName, LoginQrCodeResponse iResponse) throws RemoteException {
        DFLog.d(TAG, "getLoginQRCode %s", Integer.valueOf(expireMinutes));
        this.mILoginServiceModel.getLoginQrCode(expireMinutes, appId, appName, iResponse);
    }

    @Override // cn.mellator.user.IAccountManager
    public void loginOut(final LogoutResponse logoutResponse) throws RemoteException {
        DFLog.d(TAG, "loginOut %s", logoutResponse);
        this.mILoginServiceModel.loginOut(new LogoutResponse.Stub() {

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutSuccess() throws RemoteException {
                AccountBinder.this.mIUser.clear();
                LogoutResponse callback = logoutResponse;
                if (callback != null) {
                    callback.onLogoutSuccess();
                }
                AccountBinder.this.loginOutDispatch();
            }

            @Override // cn.mellator.user.response.LogoutResponse
            public void onLogoutFailure(String errorCode) throws RemoteException {
                if ("CD004028".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    LogoutResponse callback = logoutResponse;
                    if (callback != null) {
                        callback.onLogoutSuccess();
                    }
                    AccountBinder.this.loginOutDispatch();
                    return;
                }
                LogoutResponse logoutResponse2 = logoutResponse;
                if (logoutResponse2 != null) {
                    logoutResponse2.onLogoutFailure(errorCode);
                }
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void requestAuth(String clientId, String expiresTime) throws RemoteException {
        DFLog.d(TAG, "requestAuth %s", expiresTime);
        this.mILoginServiceModel.requestAuth(clientId, expiresTime);
    }

    @Override // cn.mellator.user.IAccountManager
    public void requestScanLoginResult(String scanLoginToken, final LoginResponse response) throws RemoteException {
        this.mILoginServiceModel.tryRequestLoginResult(scanLoginToken, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
                AccountBinder.this.mIUser.saveTokenBean(token);
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onLogin(token);
                }
                AccountBinder.this.loginDispatch(token);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onServerError(errorCode);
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
                AccountBinder.this.mIUser.saveTokenBean(token);
                TokenRefreshResponse callback = tokenRefreshResponse;
                if (callback != null) {
                    callback.onGetToken(token);
                }
                int beginBroadcast = AccountBinder.this.mResponses.beginBroadcast();
                DFLog.d(AccountBinder.TAG, "分发数 %s", Integer.valueOf(beginBroadcast));
                for (int i = 0; i < beginBroadcast; i++) {
                    try {
                        ((IAccountManagerResponse) AccountBinder.this.mResponses.getBroadcastItem(i)).onTokenRefresh(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AccountBinder.this.mResponses.finishBroadcast();
            }

            @Override // cn.mellator.user.response.TokenRefreshResponse
            public void onGetTokenFailure(String errorCode) throws RemoteException {
                TokenRefreshResponse callback = tokenRefreshResponse;
                if (callback != null) {
                    callback.onGetTokenFailure(errorCode);
                }
                if ("CD004028".equals(errorCode)) {
                    AccountBinder.this.mIUser.clear();
                    AccountBinder.this.loginOutDispatch();
                }
            }
        });
    }

    @Override // cn.mellator.user.IAccountManager
    public void getVerificationCode(String mobileOrEmail, VerificationCodeResponse verificationCodeResponse) throws RemoteException {
        this.mILoginServiceModel.getVerificationCode(mobileOrEmail, verificationCodeResponse);
    }

    @Override // cn.mellator.user.IAccountManager
    public void loginByAccount(String mobile, String password, String verCode, String countryIso, final LoginResponse response) throws RemoteException {
        this.mILoginServiceModel.getAccountLoginResult(mobile, password, verCode, countryIso, new LoginResponse.Stub() {

            @Override // cn.mellator.user.response.LoginResponse
            public void onLogin(Token token) throws RemoteException {
                AccountBinder.this.mIUser.saveTokenBean(token);
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onLogin(token);
                }
                AccountBinder.this.loginDispatch(token);
            }

            @Override // cn.mellator.user.response.LoginResponse
            public void onServerError(String errorCode) throws RemoteException {
                LoginResponse loginResponse = response;
                if (loginResponse != null) {
                    loginResponse.onServerError(errorCode);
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
        DFLog.d(TAG, "getCacheToken", new Object[0]);
        return this.mIUser.getTokenBean();
    }

    @Override // cn.mellator.user.IAccountManager
    public UserBean getCacheUser() throws RemoteException {
        DFLog.d(TAG, "getCacheUser", new Object[0]);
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
        if (response != null) {
            DFLog.d(TAG, "register response %s", response);
            this.mResponses.register(response);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            DFLog.d(TAG, "addLoginResponse mResponses %s", Integer.valueOf(this.mResponses.getRegisteredCallbackCount()));
        }
    }

    @Override // cn.mellator.user.IAccountManager
    public void removeLoginResponse(IAccountManagerResponse response) throws RemoteException {
        if (response != null) {
            this.mResponses.unregister(response);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            DFLog.d(TAG, "removeLoginResponse mResponses %s", Integer.valueOf(this.mResponses.getRegisteredCallbackCount()));
        }
    }
}
