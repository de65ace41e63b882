/*
 * Drives QR-code login for an IMlLoginView. getLoginQRCode fetches a code and keeps its login key.
 * requestLoginResult then polls the scan result every 3 seconds through the main-looper handler,
 * and mLoginResponse stops the polling on success. View updates from response callbacks are posted
 * to mHandler, so they run on the main thread. onResume restarts polling when a key is held,
 * onPause stops it, and onDestroy also drops the key.
 */
package cn.mellator.user.account.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.model.IMlLoginView;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;

import com.quamedex.bases.utils.NetworkUtil;

public class LoginModel extends BaseLoginModel<IMlLoginView> {
    private static final String TAG = "LoginModel";
    /**
     * Login key from the last QR code; null means there is nothing to poll.
     */
    private String mCode;
    private static final int LOOP_LOGIN_RESPONSE = 100;
    /**
     * Polls on the main looper. Each LOOP_LOGIN_RESPONSE message queries the scan result and
     * schedules the next one, so polling continues until login succeeds, or onPause, onDestroy or
     * cancelGetScanLoginResponse removes it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // super runs first. Then the scan result is queried and the next query is queued, so a
            // single message keeps the loop going.
            super.dispatchMessage(msg);
            if (msg.what == LOOP_LOGIN_RESPONSE) {
                mLoginClient.getScanLoginResponse(mCode, mLoginResponse);
                sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3000);
            }
        }
    };

    public LoginModel(Context context) {
        super(context);
    }

    public void getLoginQRCode(int type) {
        setCurrentLoginType(type);
        if (mLoginView != null) {
            mLoginView.onLoadingLoginQRCode();
        }
        // Without network the view gets failure "-1" and the service is not contacted.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            if (mLoginView != null) {
                mLoginView.onGetLoginQRCodeFailure("-1");
            }
            return;
        }
        mLoginClient.getLoginQrCode(getCurrentLoginType(), new LoginQrCodeResponse.Stub() {
            @Override
            public void onGetQrCode(String qrCode, String loginKey, int expiresIn) throws RemoteException {
                mHandler.post(() -> {
                    if (mLoginView != null) {
                        // The key is stored only while a view is attached, so a detached model
                        // never gains a key to poll with.
                        mCode = loginKey;
                        mLoginView.onGetLoginQRCode(getCurrentLoginType(), qrCode);
                    }
                });

            }

            @Override
            public void onError(String errorMessage) throws RemoteException {
                // Cleared at once, before any posting, so requestLoginResult ignores the failed
                // code.
                mCode = null;
                mHandler.post(() -> {
                    if (mLoginView != null) {
                        mLoginView.onGetLoginQRCodeFailure(errorMessage);
                    }
                });
            }
        });
    }

    public void requestLoginResult() {
        if (mCode == null) {
            return;
        }
        // Removing pending messages first stops repeated calls from starting two poll chains. The
        // first query goes out 3000 ms later.
        mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        mHandler.sendEmptyMessageDelayed(LOOP_LOGIN_RESPONSE, 3000);
    }

    private LoginResponse.Stub mLoginResponse = new LoginResponse.Stub() {
        @Override
        public void onLogin(Token token) throws RemoteException {
            // The tracker receives 1 for WeChat scan login and 2 for every other type.
            mLoginClient.getLoginTrack().onLoginSuccess(getCurrentLoginType() == LoginType.WE_CHAT_LOGIN
                    ? 1 : 2);
            mHandler.post(() -> {
                // Stopped on the main thread, where a running poll queues itself again.
                mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
                if (mLoginView != null) {
                    mLoginView.onLoginSuccess(token);
                }
            });
            // Requests user info from the service with a null response object.
            mLoginClient.getUserInfo(null);
        }

        @Override
        public void onServerError(String errorMessage) throws RemoteException {
            mHandler.post(() -> {
                if (mLoginView != null) {
                    mLoginView.onLoginPollResult(errorMessage);
                }
            });
        }

        @Override
        public void onGetUserInfo(UserBean userBean) throws RemoteException {
        }

        @Override
        public void onGetUserJson(String userJson) throws RemoteException {

        }
    };

    @Override
    int getDefaultLoginType() {
        return LoginType.DO_FUN_APP_LOGIN;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only if a key is held. The page is then reported with the same 1/2 type
        // code used on success.
        requestLoginResult();
        mLoginClient.getLoginTrack().onLoginPage(getCurrentLoginType() == LoginType.WE_CHAT_LOGIN
                ? 1 : 2);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
        mLoginClient.getLoginTrack().onLoginPageFinish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        mCode = null;
    }

    public void cancelGetScanLoginResponse() {
        mHandler.removeMessages(LOOP_LOGIN_RESPONSE);
    }
}
