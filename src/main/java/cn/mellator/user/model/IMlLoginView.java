package cn.mellator.user.model;

/**
 * QR-code login callbacks; the login type comes with the QR code content.
 */
public interface IMlLoginView extends ILoginView {
    void onGetLoginQRCode(int loginType, String qrCode);

    //获取二维码失败
    void onGetLoginQRCodeFailure(String msg);
    void onLoadingLoginQRCode();
    void onLoginPollResult(String result);
}
