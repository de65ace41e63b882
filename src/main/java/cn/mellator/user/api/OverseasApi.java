/*
 * Builds the overseas login URLs the same way as MainlandApi, from a non-empty domain. Several
 * paths differ: qrcode, polling, base/refreshtoken, userinfo and loginout. It also swaps which
 * getter returns null.
 */
package cn.mellator.user.api;

import android.text.TextUtils;

/**
 * 海外登陆相关的api
 * 只是记录api 更加项目是否需要自定义
 */
public class OverseasApi implements IApi {
    private String DOMAIN_NAME;

    public OverseasApi(String domainName) {
        this.DOMAIN_NAME = domainName;
        // Rejects a null or empty domain, so every URL returned has a non-empty prefix.
        if (TextUtils.isEmpty(domainName)) {
            throw new IllegalArgumentException("domainName must have");
        }
    }

    @Override
    public String checkAuthUrl() {
        return DOMAIN_NAME + "/account/car/checkAuth?";
    }

    @Override
    public String loginQrCodeUrl() {
        return DOMAIN_NAME + "/account/car/qrcode";
    }

    @Override
    public String getVerifyCodeUrl() {
        // Of the two shown implementations, only this one returns a verify-code URL; MainlandApi
        // returns null for it.
        return DOMAIN_NAME + "/account/car/verifycode?";
    }

    @Override
    public String refreshTokenUrl() {
        return DOMAIN_NAME + "/account/base/refreshtoken?";
    }

    @Override
    public String pollLoginStateUrl() {
        return DOMAIN_NAME + "/account/car/polling?";
    }

    @Override
    public String accountLoginUrl() {
        return DOMAIN_NAME + "/account/car/login";
    }


    @Override
    public String queryUserInfoUrl() {
        return DOMAIN_NAME + "/account/car/userinfo?";
    }

    @Override
    public String loginOutUrl() {
        return DOMAIN_NAME + "/account/car/loginout?";
    }

    @Override
    public String accountStatisticsUrl() {
        // Returning null leaves Api.ACCOUNT_STATISTICS_URL null after init with this
        // implementation.
        return null;
    }
}
