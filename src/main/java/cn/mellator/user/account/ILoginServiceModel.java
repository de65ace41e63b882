/*
 * Declares the login service model: onCreate/onDestroy lifecycle hooks plus requests for auth,
 * logout, an email verification code, login by code or QR code, user info and token refresh. Most
 * requests report their outcome through a response callback passed in.
 */
package cn.mellator.user.account;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;

interface ILoginServiceModel {
    void onCreate();

    void onDestroy();

    void requestAuth(String appKey, String packageName);

    void loginOut(LogoutResponse callback);

    void getVerificationCode(String email, VerificationCodeResponse callback);

    void getAccountLoginResult(String email, String code
            , String appKey, String packageName, LoginResponse callback);

    void tryRequestLoginResult(String code, LoginResponse callback);

    void getLoginQrCode(int type, String appKey, String packageName, LoginQrCodeResponse callback);

    void getUserInfo(String appKey, String packageName, LoginResponse callback);

    void refreshToken(TokenRefreshResponse callback);

    /**
     * Unlike the request methods, this takes no callback and works on a user and token supplied by
     * the caller.
     */
    void compareTokenTime(UserBean userBean, Token tokenBean);
}
