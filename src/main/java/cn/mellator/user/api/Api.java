/*
 * Holds the request URLs in static fields that init fills from an IApi implementation, so callers
 * can read Api.X_URL directly. Until init runs, every field is null. A later init call overwrites
 * all nine fields.
 */
package cn.mellator.user.api;

/*
主要定义请求api的路径，采用大写加URL 用于和普通成员变量差别
 */
public class Api {
    public static String CHECK_AUTH_URL;
    public static String LOGIN_QRCORE_URL;
    public static String REFRESH_TOKEN_URL;
    public static String POLL_LOGIN_STATE_URL;
    public static String QUERY_USER_INFO_URL;
    public static String LOGIN_OUT_URL;
    public static String ACCOUNT_STATISTICS_URL;
    public static String GET_VERIFY_CODE_URL;
    public static String ACCOUNT_LOGIN_URL;

    /**
     * Copies each URL from impl as a plain string. If impl returns null for a URL, as both shown
     * implementations do for one each, that field stays null.
     */
    public static void init(IApi impl) {
        CHECK_AUTH_URL = impl.checkAuthUrl();
        LOGIN_QRCORE_URL = impl.loginQrCodeUrl();
        REFRESH_TOKEN_URL = impl.refreshTokenUrl();
        POLL_LOGIN_STATE_URL = impl.pollLoginStateUrl();
        QUERY_USER_INFO_URL = impl.queryUserInfoUrl();
        LOGIN_OUT_URL = impl.loginOutUrl();
        ACCOUNT_STATISTICS_URL = impl.accountStatisticsUrl();
        GET_VERIFY_CODE_URL = impl.getVerifyCodeUrl();
        ACCOUNT_LOGIN_URL = impl.accountLoginUrl();
    }
}
