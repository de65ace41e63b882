/*
 * Declares the nine URL getters that Api.init reads; MainlandApi and OverseasApi each build them
 * by prefixing a domain.
 */
package cn.mellator.user.api;

/**
 * 登陆统一请求接口定义
 */
public interface IApi {
    String checkAuthUrl();

    String loginQrCodeUrl();

    String refreshTokenUrl();

    String pollLoginStateUrl();

    String accountLoginUrl();

    String queryUserInfoUrl();

    String loginOutUrl();

    String accountStatisticsUrl();

    String getVerifyCodeUrl();
}
