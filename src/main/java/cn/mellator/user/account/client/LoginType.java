package cn.mellator.user.account.client;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 登录类型
 */
@Retention(RetentionPolicy.RUNTIME)
@IntDef(value = {LoginType.WE_CHAT_LOGIN, LoginType.DO_FUN_APP_LOGIN, LoginType.CAR_MATE_LOGIN,
        LoginType.EMAIL_LOGIN})
public @interface LoginType {
    /**
     * 微信扫码
     */
    int WE_CHAT_LOGIN = 0;
    /**
     * app登录
     */
    int DO_FUN_APP_LOGIN = 1;
    /**
     * 车机端登录
     */
    int CAR_MATE_LOGIN = 2;
    /**
     * 邮箱登录
     */
    int EMAIL_LOGIN = 3;
}
