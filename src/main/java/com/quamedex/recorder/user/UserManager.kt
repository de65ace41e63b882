/*
 * Keeps one lazily created manager that wraps the account library's AccountManager. init
 * configures the library, and on success it sets initState, registers a response stub as login
 * listener and tells listeners that setup finished. The stub relays login, logout, user and token
 * events to every registered IUserListener on the main thread. It posts through a main-looper
 * Handler when a call arrives on another thread. Listeners added after a successful init miss
 * initSuccess.
 */
package com.quamedex.recorder.user

import android.os.Handler
import android.os.Looper
import android.os.RemoteException

import cn.mellator.user.AccountManager
import cn.mellator.user.IAccountManagerResponse
import cn.mellator.user.account.ClientConfig
import cn.mellator.user.bean.Token
import cn.mellator.user.bean.UserBean

import com.quamedex.bases.utils.DFLog
import com.quamedex.recorder.App

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 各种用户信息操作
 * 云账户管理类
 */
class UserManager private constructor() {
    val TAG: String = "UserManager"

    /**
     * Set true only by the init success callback and never reset here.
     */
    var initState: Boolean = false

    //登录管理类
    val accountManager: AccountManager = AccountManager.get()

    //登录信息回调
    val userListeners: CopyOnWriteArrayList<IUserListener> = CopyOnWriteArrayList()

    /**
     * 添加login回调
     *
     * @param listener
     */
    fun addUserListener(listener: IUserListener?) {
        DFLog.d(TAG, "addUserListener %s", listener)
        // Null is ignored, but duplicates are not filtered, so a listener added twice receives
        // every event twice.
        if (listener != null) {
            userListeners.add(listener)
        }
    }

    /**
     * 移除login回调
     *
     * @param listener
     */
    fun removeUserListener(listener: IUserListener?) {
        DFLog.d(TAG, "removeUserListener %s", listener)
        if (listener != null) {
            // Removes only the first matching entry.
            userListeners.remove(listener)
        }
    }

    /**
     * Bound to the main looper, so posted dispatches run on the UI thread.
     */
    val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * 登录回调
     */
    private val mStub: IAccountManagerResponse.Stub = object : IAccountManagerResponse.Stub() {
        @Throws(RemoteException::class)
        override fun onLogin(token: Token) {
            DFLog.d(TAG, "onLoginSuccess %s", token)
            // Off the main thread the loop is posted and the call returns before listeners run. On
            // the main thread listeners run synchronously.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // The copy-on-write list is iterated when the runnable runs, so listeners added or
                // removed before then are honoured, and changes during the loop don't break it.
                mHandler.post {
                    for (listener in userListeners) {
                        listener.onLogin(token)
                    }
                }
            } else {
                for (listener in userListeners) {
                    listener.onLogin(token)
                }
            }
        }

        @Throws(RemoteException::class)
        override fun onLoginOut() {
            DFLog.d(TAG, "onLoginOut")
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mHandler.post {
                    for (listener in userListeners) {
                        listener.onLoginOut()
                    }
                }
            } else {
                for (listener in userListeners) {
                    listener.onLoginOut()
                }
            }
        }

        @Throws(RemoteException::class)
        override fun onGetUser(userBean: UserBean) {
            DFLog.d(TAG, "onGetUser %s", userBean)
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mHandler.post {
                    for (listener in userListeners) {
                        listener.onGetUser(userBean)
                    }
                }
            } else {
                for (listener in userListeners) {
                    listener.onGetUser(userBean)
                }
            }
        }

        @Throws(RemoteException::class)
        override fun onTokenRefresh(token: Token) {
            DFLog.d(TAG, "onTokenRefresh %s", token)
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mHandler.post {
                    for (listener in userListeners) {
                        listener.onTokenRefresh(token)
                    }
                }
            } else {
                for (listener in userListeners) {
                    listener.onTokenRefresh(token)
                }
            }
        }

        // The JSON user payload is dropped and no listener is told.
        @Throws(RemoteException::class)
        override fun onGetUserJson(json: String?) {

        }

        @Throws(RemoteException::class)
        override fun onError(code: String, msg: String) {
            // Errors are only logged, and listeners receive nothing.
            DFLog.d(TAG, "onError %s %s", code, msg)
        }
    }

    /**
     * 初始化
     *
     * @param application
     */
    fun init(application: App) {
        // Delegates with a listener that ignores both outcomes.
        init(application, object : AccountManager.InitListener {
            override fun error(code: String, msg: String) {}
            override fun success() {}
        })
    }

    /**
     * 初始化
     *
     * @param application
     */
    fun init(application: App, initListener: AccountManager.InitListener?) {

        // A new configuration is built on every call and passed with the app id to
        // AccountManager.init.
        val config = ClientConfig.Builder().setDomainName("https://recorder.car.example/recorder/api").excludeConfigKey("LOG")
            .setAdMgr(GlobalAdMgr.get())
            .setVersionRegion(0).setLoginPageAdId("ZHTY006").create()

        accountManager.init(application, "YOUR_APP_ID", config, object : AccountManager.InitListener {
            override fun success() {
                DFLog.d(TAG, "account init success")
                // initState is set before the stub is registered and listeners are notified, so
                // code reacting to initSuccess already sees true.
                initState = true
                accountManager.addLoginListener(mStub)
                initSuccess()
                if (initListener != null) initListener.success()
            }

            // On failure initState stays false and the stub is never registered, so no account
            // events are relayed.
            override fun error(code: String, msg: String) {
                DFLog.e(TAG, "account init error %s %s", code, msg)
                if (initListener != null) initListener.error(code, msg)
            }
        })
    }

    private fun initSuccess() {
        // Uses the same main-thread dispatch as the stub callbacks.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post {
                for (listener in userListeners) {
                    listener.initSuccess()
                }
            }
        } else {
            for (listener in userListeners) {
                listener.initSuccess()
            }
        }
    }

    companion object {
        private var instance: UserManager? = null
        /**
         * The lock on the companion object makes concurrent first calls create a single instance.
         */
        @Synchronized
        fun get(): UserManager {
            if (instance == null) {
                instance = UserManager()
            }
            return instance!!
        }
    }

}
