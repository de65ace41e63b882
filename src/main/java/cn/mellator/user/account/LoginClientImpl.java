/*
 * Wraps a remote IAccountManager binder so that account calls reach an account service. Nearly
 * every call first checks that a binder is set by setBinder, then forwards the stored app key and
 * this package's name, and logs and swallows RemoteException. Scan-login polling runs on the
 * main-looper handler: getScanLoginResponse stores a code and callback, and the handler asks the
 * service for the result every 3 seconds until the code is cleared or the binder is gone. Cached
 * user and token results are also saved into the local IUser. A marketing image is fetched over
 * HTTP and handed to an ImageLoader.
 */
package cn.mellator.user.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.mellator.user.AccountManager;
import cn.mellator.user.IAccountManager;
import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.net.BitmapCache;
import cn.mellator.user.net.ImageLoader;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.util.Api;

import com.quamedex.bases.net.request.HttpUtils;
import com.quamedex.bases.net.request.Request;
import com.quamedex.bases.net.request.RequestCallback;
import com.quamedex.bases.utils.DFLog;

import org.json.JSONArray;
import org.json.JSONObject;

class LoginClientImpl {
    private static final String TAG = "LoginClientImpl";
    private static final int LOOP_LOGIN_RESPONSE = 100;
    private Context mContext;
    private IAccountManager mIAccountManager;
    private ImageLoader mImageLoader;
    private IUser mUserMgr;
    private String mGetLoginResultCode;
    private LoginResponse mLoginResponse;
    private String mAppKey;
    /**
     * Runs on the main looper, so polls and the shared fields mGetLoginResultCode and
     * mLoginResponse are handled there in order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == LOOP_LOGIN_RESPONSE) {
                if (mGetLoginResultCode == null) {
                    // A cleared code ends the chain here and also drops any poll message still
                    // queued.
                    removeMessages(LOOP_LOGIN_RESPONSE);
                } else if (mIAccountManager != null) {
                    try {
                        mIAccountManager.requestScanLoginResult(mGetLoginResultCode,
                                mLoginResponse);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Each poll schedules the next one 3000 ms later. When the binder is null,
                    // neither branch reschedules, so polling stops.
                    sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3000);
                }
            }
        }
    };

    public LoginClientImpl(Context context, IUser userMgr) {
        mContext = context;
        mUserMgr = userMgr;
        mImageLoader = new ImageLoader(new BitmapCache(mContext));
    }

    public void setBinder(IAccountManager accountManager) {
        mIAccountManager = accountManager;
    }

    public void unBind() {
        mIAccountManager = null;
        // Passing null drops every pending message, so no poll fires after unbinding.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void syncData2Service() {
        if (mIAccountManager != null) {
            try {
                // Logs only whether a token exists, not the token itself.
                DFLog.d(TAG, "syncData token %s", mUserMgr.getTokenBean() != null ? "present" : "null");
                DFLog.d(TAG, "syncData %s", mUserMgr.getUser());
                mIAccountManager.syncData(mUserMgr.getUser(), mUserMgr.getTokenBean());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestAuth(String appKey, AccountManager.InitListener listener) {
        // Stores the key that getUserInfo, getLoginQrCode and requestMarketingPic later send with
        // their requests.
        mAppKey = appKey;
    }

    /**
     * Checks for a binder once a second on a new thread and sends one auth request as soon as a
     * binder is present.
     */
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
                    if (mIAccountManager != null) {
                        try {
                            DFLog.d(TAG, "mIAccountManager %s", mIAccountManager);
                            mIAccountManager.requestAuth(mAppKey, mContext.getPackageName());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Returns after the first attempt even when it threw, so at most one auth
                        // request is sent per thread.
                        return;
                    }
                } while (true);
            }
        }).start();
    }

    public void getScanLoginResponse(String code, LoginResponse response) {
        mLoginResponse = response;
        mGetLoginResultCode = code;
        // Removing the queued poll first keeps only one chain running. A second call restarts the
        // 3-second wait with the new code and callback.
        mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        mHandler.sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3000);
    }

    public void cancelGetScanLoginResponse() {
        // Clearing the code also stops a poll that is already being handled, because the handler
        // checks the code before it requests.
        mGetLoginResultCode = null;
        if (mHandler != null) {
            mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        }
    }

    public void getUserInfo(LoginResponse response) {
        DFLog.e(TAG, "getUserInfo %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.getLoginUserInfo(mAppKey, mContext.getPackageName(),
                        response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when unbound or when the remote call fails. In those cases the local IUser copy
     * is left unchanged.
     */
    public UserBean getCacheUser() {
        DFLog.e(TAG, "getCacheUser %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                UserBean user = mIAccountManager.getCacheUser();
                mUserMgr.saveUser(user);
                return user;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the service's token after saving it locally. It gives null without saving when
     * unbound or when the call throws.
     */
    public Token getCacheToken() {
        DFLog.e(TAG, "getCacheToken %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                Token token = mIAccountManager.getCacheToken();
                mUserMgr.saveTokenBean(token);
                return token;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void loginOut(LogoutResponse response) {
        DFLog.e(TAG, "loginOut %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.loginOut(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshToken(TokenRefreshResponse response) {
        DFLog.d(TAG, "refreshToken %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.refreshToken(response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A false result does not separate "not authorised" from "no binder" or "remote failure".
     */
    public boolean isAuth() {
        DFLog.e(TAG, "isAuth %s", mIAccountManager);
        if (mIAccountManager != null) {
            try {
                return mIAccountManager.isAuth();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void getLoginQrCode(int type, LoginQrCodeResponse response) {
        DFLog.e(TAG, "getLoginQrCode type %s appKey %s %s", type, mAppKey, mIAccountManager);
        if (mIAccountManager != null) {
            try {
                mIAccountManager.getLoginQRCode(type, mAppKey, mContext.getPackageName(), response);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestMarketingPic(ImageLoader.ImageListener listener) {
        // For example, appKey "abc" on a portrait screen gives MARKETING_CONTENT_URL +
        // "appKey=abc&screen=1", using the Configuration orientation constant. A null key is
        // appended as "null".
        StringBuilder sb = new StringBuilder(Api.MARKETING_CONTENT_URL).append("appKey=")
                .append(mAppKey);
        sb.append("&screen=").append(mContext.getResources().getConfiguration().orientation);

        Request request = new Request.Builder()
                .method("GET")
                .url(sb.toString())
                .callback(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String content) {
                        DFLog.d(TAG, "线程 %s", Thread.currentThread().getName());
                        DFLog.d(TAG, "requestMarketingPic onSuccess %s", content);
                        try {
                            JSONObject jBean = new JSONObject(content);
                            String code = jBean.optString("code");

                            // optString returns "" when "code" is absent, so only an explicit "0"
                            // goes on.
                            if ("0".equals(code)) {
                                JSONObject jsonObject = jBean.optJSONObject("data");
                                if (jsonObject != null) {
                                    JSONArray jsonArray = jsonObject.optJSONArray("pics");
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // Only the first picture is used, and an empty entry is
                                        // skipped, so the listener is not called.
                                        String pic = jsonArray.optString(0);
                                        if (!TextUtils.isEmpty(pic)) {
                                            mImageLoader.get(pic, listener);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is only logged, and the listener never hears about
                            // it.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        // Network errors are only printed, and the ImageLoader listener gets no
                        // callback.
                        error.printStackTrace();
                    }
                }).build();

        HttpUtils.get().request(request);
    }
}
