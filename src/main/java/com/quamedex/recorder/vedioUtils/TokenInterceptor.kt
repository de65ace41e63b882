/*
 * Passes each request down the OkHttp chain and, for a 401 whose JSON body has code CD001005, asks
 * AccountManager for a new token. It then waits up to five seconds for the callback and replays
 * the request once with that token as the Authorization header. Any other reply, a failed or
 * timed-out refresh, or a body that isn't JSON returns the first response. refreshToken fetches a
 * token synchronously over HTTP with the cached refresh token; intercept does not call it.
 */
package com.quamedex.recorder.vedioUtils

import android.util.Log

import cn.mellator.user.AccountManager
import cn.mellator.user.api.Api
import cn.mellator.user.bean.Token
import cn.mellator.user.response.TokenRefreshResponse

import com.quamedex.bases.utils.DFLog

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class TokenInterceptor : Interceptor {

    private val tag = "TokenInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response? {
        // With a null chain the request, response and code are all null, and null is returned.
        val request = chain?.request()
        val response: Response? = chain?.proceed(request)
        val code = response?.code()
        DFLog.d(tag, "intercept %s", code)
        DFLog.d(tag, "intercept %s", "$request  code :$code")
         if (code == 401) {
            try {
                // Peeked, so a response handed back still has its body to read.
                val json = JSONObject(response?.peekBody(Long.MAX_VALUE)?.string())
                val bodyCode = json.optString("code")
                DFLog.d(tag, "authenticate code %s", bodyCode)
                if (bodyCode == "CD001005") {
                    Log.d("tokenDebug", "intercept: cd1005")
                    val lock = Object()
                    // This call's own refresh result: calls on other threads refresh for themselves.
                    var newToken: Token? = null
                    // Holding the lock across the refresh request means a callback on another
                    // thread cannot set newToken or notify until wait releases the lock, so its
                    // wakeup cannot come before the wait starts.
                    synchronized(lock) {
                        AccountManager.get().refreshToken(object : TokenRefreshResponse.Stub() {
                            override fun onGetToken(token: Token?) {
                                synchronized(lock) {
                                    newToken = token
                                    lock.notify()
                                }
                            }

                            override fun onGetTokenFailure(errorCode: String?) {
                                synchronized(lock) {
                                    newToken = null
                                    lock.notify()
                                }
                            }
                        })
                        try {
                            DFLog.d(tag, "wait 5s -- %s", lock)
                            // Returns on notify or after 5000 ms; on timeout newToken stays null
                            // and the 401 response is returned.
                            lock.wait(5000)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    DFLog.d(tag, "notify -- %s", lock)
                    return if (newToken != null && newToken?.token != null) {
                        response?.close()
                        // The original request is rebuilt with its Authorization header replaced;
                        // the 401 response is closed first, as OkHttp expects before the chain
                        // proceeds again.
                        chain!!.proceed(chain.request().newBuilder().header("Authorization", newToken?.token).build())
                    } else {
                        response
                    }
                }

            } catch (e: Exception) {
                // A body that isn't JSON, or any other failure here, is only printed, and control
                // falls through to return the 401 response.
                e.printStackTrace()
            }
        }
        return response
    }

    @Throws(IOException::class, JSONException::class)
    fun refreshToken(): String? {
        val accountManager = AccountManager.get()
        val tokenBean = accountManager.cacheToken
        if (tokenBean != null) {
            // The refresh token is concatenated into the URL without encoding and sent with the
            // current access token.
            val requestUrl = Api.REFRESH_TOKEN_URL + "refreshToken=" + tokenBean.refreshToken
            val request = Request.Builder().url(requestUrl)
                .addHeader("Authorization", tokenBean.token)
                .addHeader("Origin-Flag", "car")
                .get().build()
            // Runs synchronously, blocking the calling thread until the reply arrives.
            val response = OkHttpUtils.getInstance().newCall(request).execute()
            if (response.isSuccessful) {
                val data = response.body()?.string()
                val jsonObject = JSONObject(data)
                val code = jsonObject.optString("code")
                // Only a body code of "0" counts; a non-2xx status or any other code returns null.
                if (code == "0") {
                    val tokenObject = jsonObject.optJSONObject("data")
                    DFLog.d(tag, "拿到新的token %s", tokenObject)
                    // optString yields an empty string, not null, when data has no token field.
                    return tokenObject.optString("token")
                }
            }
        }
        return null
    }

}
