/*
 * Defines access to a stored user and token, a token validity check, and clearing.
 */
package cn.mellator.user.account;

import cn.mellator.user.bean.Token;
import cn.mellator.user.bean.UserBean;

public interface IUser {
    UserBean getUser();

    Token getTokenBean();

    void saveUser( UserBean userBean );

    void saveTokenBean( Token tokenBean );

    void checkTokenValid();

    void clear();

}
