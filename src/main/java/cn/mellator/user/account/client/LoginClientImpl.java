/*
 * Forwards each account operation to the IAccountManager binder set by setBinder. While no binder
 * is set, or when a remote call fails, methods do nothing, return null or return false. Values
 * fetched from the service, the cached user and token, are also written to the local IUser store.
 * syncData2Service works the other way and sends the local token and user to the service as JSON.
 * requestAuth only records the app key, which getUserInfo and getLoginQrCode then send along with
 * the caller's package name.
 */
package cn.mellator.user.account.client;

import android.content.Context;
import android.os.RemoteException;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.account.IUser;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;

import com.quamedex.bases.utils.DFLog;

class LoginClientImpl {
    private static final String TAG = "LoginClientImpl";

    /**
     * Set through setBinder when the service connects and nulled in unBind; every remote method
     * reads it first.
     */
    protected IAccountManager mIAccountManager;
    protected Context mContext;
    protected IUser mUserMgr;
    /**
     * Null until requestAuth runs; getUserInfo and getLoginQrCode pass it on as it is.
     */
    protected String mAppKey;

    public LoginClientImpl(Context context, IUser userMgr) {
        mContext = context;
        mUserMgr = userMgr;
    }

    public void setBinder(IAccountManager accountManager) {
        mIAccountManager = accountManager;
    }

    public void unBind() {
        mIAccountManager = null;
    }

    /**
     * Either JSON string stays null when nothing is cached locally, so the service receives only
     * what exists. The broad catch covers JSON conversion as well as the remote call, and any
     * failure is only logged.
     */
    public void syncData2Service() {
        if (mIAccountManager != null) {
            try {
                String tokenJson = null;
                String userJson = null;
                if (mUserMgr.getTokenBean() != null) {
                    tokenJson = mUserMgr.getTokenBean().convert2Json().toString();
                }
                if (mUserMgr.getUser() != null) {
                    userJson = mUserMgr.getUser().convert2Json().toString();
                }
                // the token itself is kept out of the log
                DFLog.d(TAG, "syncData %s", tokenJson == null ? null : "***");
                DFLog.d(TAG, "syncData %s", userJson);
                mIAccountManager.syncTokenAndUser(tokenJson, userJson);
            } catch (Exception e) {
                DFLog.e(TAG, e, "syncData2Service");
            }
        }
    }

    public void requestAuth(String appKey, AccountManager.InitListener listener) {
        mAppKey = appKey;
    }

    /**
     * The result arrives through response. While unbound nothing is sent and response is never
     * called.
     */
    public void getScanLoginResponse(String code, LoginResponse response) {
        if (mIAccountManager != null) {
            try {
                mIAccountManager.requestScanLoginResult(code, response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getUserInfo(LoginResponse response) {
        DFLog.e(TAG, "getUserInfo %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.getLoginUserInfo(mAppKey, mContext.getPackageName(), response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "getUserInfo");
            }

        }
    }

    public void getVerificationCode(String email, VerificationCodeResponse response) {

    }

    public void emailLogin(String email, String code, LoginResponse response) {

    }

    public UserBean getCacheUser() {
        UserBean userBean = null;
        DFLog.e(TAG, "getCacheUser %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                // Whatever the service returns, including null, is passed to saveUser before it is
                // returned.
                userBean = mIAccountManager.getCacheUser();
                mUserMgr.saveUser(userBean);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "getCacheUser");
            }
        }

        return userBean;
    }

    public Token getCacheToken() {
        Token token = null;
        DFLog.e(TAG, "getCacheToken %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                // As with the user, the returned token, null included, goes to saveTokenBean.
                token = mIAccountManager.getCacheToken();
                mUserMgr.saveTokenBean(token);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "getCacheToken");
            }
        }

        return token;
    }

    public void loginOut(LogoutResponse response) {
        DFLog.e(TAG, "loginOut %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {

                mIAccountManager.loginOut(response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "loginOut");
            }
        }
    }

    public void refreshToken(TokenRefreshResponse response) {
        DFLog.d(TAG, "refreshToken %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.refreshToken(response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "refreshToken");
            }
        }
    }

    /**
     * false covers three cases: unbound, not authorized, or a failed remote call. Callers cannot
     * tell them apart.
     */
    public boolean isAuth() {
        DFLog.e(TAG, "isAuth %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                return mIAccountManager.isAuth();
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "isAuth");
            }
        }
        return false;
    }

    public void getLoginQrCode(int type, LoginQrCodeResponse response) {
        DFLog.e(TAG, "getLoginQrCode type %s appKey %s %s", type, mAppKey, mIAccountManager);
        if (mIAccountManager != null) {
            try {
                // The QR request carries the app key recorded by requestAuth, which may still be
                // null, and this app's package name.
                mIAccountManager.getLoginQRCode(type, mAppKey, mContext.getPackageName(), response);
            } catch (RemoteException e) {
                DFLog.e(TAG, e, "getLoginQrCode");
            }
        }
    }

    private void loopRequestAuth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                do {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (mIAccountManager == null);
                try {
                    DFLog.d(TAG, "mIAccountManager %s", mIAccountManager);
                    mIAccountManager.requestAuth(mAppKey, mContext.getPackageName());
                } catch (RemoteException e) {
                    DFLog.e(TAG, e, "loopRequestAuth");
                }
            }
        }).start();
    }
}
