package cn.mellator.user.account;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;
import cn.mellator.user.response.LoginQrCodeResponse;
import cn.mellator.user.response.LoginResponse;
import cn.mellator.user.response.LogoutResponse;
import cn.mellator.user.response.TokenRefreshResponse;
import cn.mellator.user.response.VerificationCodeResponse;

/**
 * Results come back through the callback passed to each call, not as return values; onCreate and
 * onDestroy open and close its use.
 */
interface ILoginServiceModel {
    void onCreate();

    void onDestroy();

    void requestAuth(String loginClazz, String pkgName);

    void loginOut(LogoutResponse callback);

    void getVerificationCode(String phoneNum, VerificationCodeResponse callback);

    void getAccountLoginResult(String verCodeId, String phoneNum
            , String verCode, String loginClazz, LoginResponse callback);

    void tryRequestLoginResult(String token, LoginResponse callback);

    void getLoginQrCode(int size, String id, String loginClazz, LoginQrCodeResponse callback);

    void getUserInfo(String accessToken, String clientId, LoginResponse callback);

    void refreshToken(TokenRefreshResponse callback);

    void compareTokenTime(UserBean userBean, Token tokenBean);
}
