/*
 * Holds the string result codes returned by the server interface, which callers compare against
 * response codes. Two different codes both signal that a new login is needed.
 */
package cn.mellator.user.util;

/**
 * Description: 接口返回码
 */
public class NetCode {
    // token 非法
    public final static String TOKEN_INVALID = "CD001005";
    // 输入的邮箱有误
    public final static String EMAIL_NAME_ERROR = "CD001004";
    // 验证码错误
    public final static String VERIFY_ERROR = "CD001014";
    // 获取登录码过于频繁
    public final static String GET_VERIFY_CODE_FREQUENTLY = "CD003003";
    // 获取登录码超过限制
    public final static String GET_VERIFY_CODE_OVER_LIMIT = "CD003005";
    // 需要重新登录
    public final static String LOGIN_OUT = "CD004028";
    // 需要重新登录
    public final static String OS_CAR_MATE_LOGIN_OUT = "CD004007";
    // 无权限
    public final static String NOT_AUTH = "CD007015";
    public static final String LOGIN_QRCODE_INVALID = "CD008034";//二维码过期或者已经登录
}
