/*
 * Login-screen callbacks that add QR-code login, poll results, a progress indicator, and email
 * verification codes with a resend countdown, on top of the base message, token and ad callbacks.
 */
package cn.mellator.user.model;

public interface IOsLoginView extends ILoginView {

    // 获取二维码
    void onGetLoginQRCode(int loginType, String qrCode);

    void onGetLoginQRCodeFailure(String msg);

    void onLoadingLoginQRCode();

    void onLoginPollResult(String result);

    void showLoginProgress();

    void dismissLoginProgress();

    // 获取邮箱验证码
    void onGetEmailVerificationCode();

    void onGetEmailVerificationCodeFailure(String msg);

    /**
     * 获取下次邮箱验证码刷新的倒计时
     * @param isFinish 是否可取值
     * @param countdown 倒计时时间
     */
    void onGetNextEmailVerificationCodeCountdown(boolean isFinish, int countdown);

}
