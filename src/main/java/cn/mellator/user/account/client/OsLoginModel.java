/*
 * Drives a login screen with two modes: car scan login by QR code, which is the default, and email
 * login with a verification code. In scan mode, getLoginQRCode fetches a code, and
 * requestLoginResult then polls the scan result every 3 seconds on a main-looper handler until the
 * poll is removed. In email mode, code requests and logins are rate limited, and a one-second
 * countdown reports the time left before the next code request. Every binder callback is posted to
 * the main thread. View updates check that the view exists and that the matching mode is still
 * current, so late results from a mode the user has left are dropped.
 */
package cn.mellator.user.account.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.model.IOsLoginView;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.VerificationCodeResponse;

import com.quamedex.bases.utils.DFLog;
import com.quamedex.bases.utils.NetworkUtil;
import com.quamedex.user.R;

public class OsLoginModel extends BaseLoginModel<IOsLoginView> {

    private static final String TAG = "OsLoginModel";

    /** 循环发送获取车机扫码登录结果 */
    private static final int LOOP_OS_LOGIN_RESPONSE = 100;

    /** 邮箱验证码倒数 */
    private static final int VERIFICATION_CODE_COUNTDOWN = 101;

    /** 登录的二维码 ID */
    private String mCode;

    /** 倒计时开始值 */
    private int mCountdownBeginValue;

    /** 获取车机扫码登录接收结果 */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The base handler runs first. The two message codes are then handled here rather than
            // in handleMessage.
            super.dispatchMessage(msg);
            if (msg.what == LOOP_OS_LOGIN_RESPONSE) {
                // Each poll asks for the scan result of the current mCode. It queues the next poll
                // 3 seconds later, so polling goes on until the message is removed.
                mLoginClient.getScanLoginResponse(mCode, mLoginResponse);
                sendEmptyMessageDelayed(LOOP_OS_LOGIN_RESPONSE,3000);
            } else if (msg.what == VERIFICATION_CODE_COUNTDOWN) {
                callbackCountdownNumber();
            }
        }

        /** 倒计时 1 秒减 1 秒 */
        private void callbackCountdownNumber() {
            // The value drops before it is checked. Starting at 3, the ticks report 2, then 1, and
            // the third tick reports (true, 0) and queues no further tick. Any start value of 1 or
            // less ends on the first tick.
            mCountdownBeginValue -= 1;
            DFLog.d(TAG, "count down %s", mCountdownBeginValue);
            if (mCountdownBeginValue <= 0) {
                if (mLoginView != null) {
                    // 3: 邮箱登录
                    if (getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
                        mLoginView.onGetNextEmailVerificationCodeCountdown(true, 0);
                    }
                }
            } else {
                if (mLoginView != null) {
                    if (getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
                        mLoginView.onGetNextEmailVerificationCodeCountdown(false, mCountdownBeginValue);
                    }
                }
                // Ticks keep being queued in any mode, but the view only hears them in email mode.
                mHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_COUNTDOWN, 1000);
            }
        }
    };

    /** 登录结果接收 */
    private LoginResponse.Stub mLoginResponse = new LoginResponse.Stub() {
        // The update is posted to the main thread because a poll or tick that is already running
        // there queues itself again, so it must be stopped on that thread.
        @Override
        public void onLogin(Token token) throws RemoteException {
            // This runs on a binder thread. Polling and countdown are stopped on the main thread,
            // where a running poll or tick queues itself again, before the view is updated.
            mHandler.post(() -> {
                mHandler.removeMessages(LOOP_OS_LOGIN_RESPONSE);
                mHandler.removeMessages(VERIFICATION_CODE_COUNTDOWN);
                if (mLoginView != null) {
                    mLoginView.dismissLoginProgress();
                    mLoginView.onLoginSuccess(token);
                }
            });
            // This runs at once on the binder thread with no callback, so it can start before the
            // posted view update has run.
            mLoginClient.getUserInfo(null);
        }

        @Override
        public void onGetUserJson(String json) throws RemoteException {

        }

        @Override
        public void onServerError(String errorMessage) throws RemoteException {
            mHandler.post(() -> {
                // Server errors reach the view only in email mode; in scan mode they are dropped.
                if (mLoginView != null && getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
                    mLoginView.dismissLoginProgress();
                    mLoginView.onLoginPollResult(errorMessage);
                }
            });
        }

        @Override
        public void onGetUserInfo(UserBean userBean) throws RemoteException {

        }
    };

    public OsLoginModel(Context context) {
        super(context);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {
        // 2: 车机扫码登录，3: 邮箱登录
        if (getCurrentLoginType() == LoginType.CAR_MATE_LOGIN) {
            // On resume, scan polling restarts, but only if a QR code is already held. Email mode
            // has nothing to resume.
            requestLoginResult();
        } else if (getCurrentLoginType() == LoginType.EMAIL_LOGIN) {

        }
    }


    @Override
    public void onPause() {
        // Only the poll stops here. A running email countdown keeps ticking while the screen is
        // paused.
        mHandler.removeMessages(LOOP_OS_LOGIN_RESPONSE);
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Removes every pending message and posted runnable, including the delayed progress
        // dismissal queued by emailLogin.
        mHandler.removeCallbacksAndMessages(null);
        mCode = null;
        mCountdownBeginValue = 0;
    }

    @Override
    int getDefaultLoginType() {
        return LoginType.CAR_MATE_LOGIN;
    }

    public void clickEmailLoginType() {
        // With the code cleared, requestLoginResult does nothing until a new QR code arrives.
        mCode = null;
        setCurrentLoginType(LoginType.EMAIL_LOGIN);
        mHandler.removeMessages(LOOP_OS_LOGIN_RESPONSE);
    }

    public void clickCarMateLoginType() {
        if (mLoginView != null) {
            mLoginView.dismissLoginProgress();
        }
        setCurrentLoginType(LoginType.CAR_MATE_LOGIN);
        // Leaving email mode ends the countdown and resets its value before a fresh QR code is
        // requested.
        mHandler.removeMessages(VERIFICATION_CODE_COUNTDOWN);
        mCountdownBeginValue = 0;
        getLoginQRCode();
    }

    private long mLoginTime;

    public void emailLogin(String email, String code) {
        // Math.abs also lets a login through if the clock has moved backwards. Since mLoginTime
        // starts at 0, the first call passes. A second tap 2 seconds after the first only shows
        // the in-progress message.
        if (Math.abs(System.currentTimeMillis() - mLoginTime) > 3000) {
            mLoginTime = System.currentTimeMillis();
            if (mLoginView != null) {
                mLoginView.showLoginProgress();
                mLoginView.showMessage(mContext.getString(R.string.account_login_ing));
            }
            mLoginClient.emailLogin(email, code, mLoginResponse);
            // The progress indicator is hidden after 5 seconds whatever the result. onLogin
            // removes only the two message codes, so it does not cancel this runnable.
            mHandler.postDelayed(() -> {
                if (mLoginView != null) {
                    mLoginView.dismissLoginProgress();
                }
            }, 5000);
        } else {
            if (mLoginView != null) {
                mLoginView.showMessage(mContext.getString(R.string.account_login_ing));
            }
        }

    }

    public void beginGetNextEmailVerificationCodeCountdown(int countdownValue) {
        mCountdownBeginValue = countdownValue;
        // Removing the pending tick first keeps a restart from running two tick chains, which
        // would count down at double speed. The first tick comes 1 second later.
        mHandler.removeMessages(VERIFICATION_CODE_COUNTDOWN);
        mHandler.sendEmptyMessageDelayed(VERIFICATION_CODE_COUNTDOWN, 1000);
    }

    private long mGetVerificationCodeTime;

    public void getEmailVerificationCode(String email) {
        // The 5-second window starts when the request is sent, not when it is answered, and a call
        // inside the window only shows a message.
        if (Math.abs(System.currentTimeMillis() - mGetVerificationCodeTime) > 5000) {
            mGetVerificationCodeTime = System.currentTimeMillis();
            mLoginClient.getVerificationCode(
                    email,
                    new VerificationCodeResponse.Stub() {

                        @Override
                        public void onSuccess() throws RemoteException {
                            DFLog.d(TAG, "onSuccess");
                            // Both results are posted to the main thread and are dropped if the
                            // user has left email mode.
                            mHandler.post(() -> {
                                if (mLoginView != null && getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
                                    mLoginView.onGetEmailVerificationCode();
                                }
                            });
                        }

                        @Override
                        public void onError(String errorMessage) throws RemoteException {
                            mHandler.post(() -> {
                                if (mLoginView != null && getCurrentLoginType() == LoginType.EMAIL_LOGIN) {
                                    mLoginView.onGetEmailVerificationCodeFailure(errorMessage);
                                }
                            });
                        }
                    }
            );
        } else {
            if (mLoginView != null) {
                mLoginView.showMessage(mContext.getString(R.string.account_get_verification_code_ing));
            }
        }


    }

    /**
     * 请求车机扫码登录情况
     */
    public void requestLoginResult() {
        if (mCode == null) {
            return;
        }
        // Removing any queued poll first keeps a single polling chain; the first poll runs 3
        // seconds later.
        mHandler.removeMessages(LOOP_OS_LOGIN_RESPONSE);
        mHandler.sendEmptyMessageDelayed(LOOP_OS_LOGIN_RESPONSE, 3000);
    }

    public void cancelGetScanLoginResponse() {
        mHandler.removeMessages(LOOP_OS_LOGIN_RESPONSE);
    }

    /**
     * 向车联网请求登录二维码
     */
    private void getLoginQRCode() {
        if (mLoginView != null) {
            mLoginView.onLoadingLoginQRCode();
        }

        // With no network, the view gets the failure code "-1" and the client is never called.
        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            if (mLoginView != null) {
                mLoginView.onGetLoginQRCodeFailure("-1");
            }
            return;
        }
        mLoginClient.getLoginQrCode(
                getCurrentLoginType(),
                new LoginQrCodeResponse.Stub() {

                    @Override
                    public void onGetQrCode(String loginUrl, String code, int expiresIn) throws RemoteException {
                        mHandler.post(() -> {
                            if (mLoginView != null && getCurrentLoginType() == LoginType.CAR_MATE_LOGIN) {
                                // The code is stored only while still in scan mode, so a code that
                                // arrives after switching to email is discarded.
                                mCode = code;
                                mLoginView.onGetLoginQRCode(getCurrentLoginType(), loginUrl);
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) throws RemoteException {
                        // Unlike the success path, mCode is cleared here directly on the binder
                        // thread, not through the handler.
                        mCode = null;
                        mHandler.post(() -> {
                            if (mLoginView != null && getCurrentLoginType() == LoginType.CAR_MATE_LOGIN) {
                                mLoginView.onGetLoginQRCodeFailure(errorMessage);
                            }
                        });
                    }
                }
        );
    }
}
