/*
 * Builds the mainland login URLs by appending fixed paths to the domain given at construction, for
 * passing to Api.init. The values are rebuilt on each call.
 */
package cn.mellator.user.api;

import android.text.TextUtils;

/**
 * 国内登陆相关的api
 * 只是记录api 更加项目是否需要自定义
 */
public class MainlandApi implements IApi {

    private String DOMAIN_NAME;

    public MainlandApi(String domainName) {
        this.DOMAIN_NAME = domainName;
        // The field is assigned before the check, but the throw ends construction, so no instance
        // exists with a null or empty domain.
        if (TextUtils.isEmpty(domainName)) {
            throw new IllegalArgumentException("domainName must have");
        }
    }

    @Override
    public String checkAuthUrl() {
        // A path that ends in '?' leaves query parameters for the caller to append: domain "d"
        // gives "d/account/car/checkAuth?". Paths without '?' are used as they are.
        return DOMAIN_NAME + "/account/car/checkAuth?";
    }

    @Override
    public String loginQrCodeUrl() {
        return DOMAIN_NAME + "/account/car/getQrcode";
    }

    @Override
    public String refreshTokenUrl() {
        return DOMAIN_NAME + "/account/car/refreshtoken?";
    }


    @Override
    public String pollLoginStateUrl() {
        return DOMAIN_NAME + "/account/car/loginPolling?";
    }

    @Override
    public String accountLoginUrl() {
        return DOMAIN_NAME + "/account/car/login";
    }


    @Override
    public String queryUserInfoUrl() {
        return DOMAIN_NAME + "/account/user/queryUserInfo?";
    }

    @Override
    public String loginOutUrl() {
        return DOMAIN_NAME + "/account/car/loginOut?";
    }

    @Override
    public String accountStatisticsUrl() {
        return DOMAIN_NAME + "/accountStatistics/accountUserStatistics";
    }

    @Override
    public String getVerifyCodeUrl() {
        // Mainland has no verify-code URL, so Api.GET_VERIFY_CODE_URL is null after init with this
        // implementation.
        return null;
    }
}
