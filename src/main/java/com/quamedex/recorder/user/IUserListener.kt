/*
 * Callbacks for account events: login, logout, user data, token refresh, account initialisation
 * and user id.
 */
package com.quamedex.recorder.user

import cn.mellator.user.bean.Token
import cn.mellator.user.bean.UserBean

interface IUserListener {
    fun onLogin(token: Token?)
    fun onLoginOut()
    fun onGetUser(userBean: UserBean?)
    fun onTokenRefresh(token: Token?)
    fun initSuccess()
    fun onGetUid(uid: String?)
}
