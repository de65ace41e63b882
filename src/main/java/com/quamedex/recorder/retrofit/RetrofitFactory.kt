/*
 * Holds one process-wide Retrofit instance. config lets a Factory adjust the shared builders, then
 * builds the OkHttpClient and Retrofit from them. getRetrofitService creates service proxies from
 * that instance and returns null before config has run.
 */
package com.quamedex.recorder.retrofit

import cn.mellator.user.AccountManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitFactory {

    var retrofitBuilder = Retrofit.Builder()
    var okHttpClientBuilder = OkHttpClient.Builder()
    var retrofit: Retrofit? = null
    var factory: Factory? = null
    /**
     * Adds fixed Origin-Flag and Content-Type headers. The Authorization header holds the cached
     * token when AccountManager reports a login and is empty otherwise. The URL is rebuilt
     * unchanged.
     */
    val authInterceptor = Interceptor { chain ->
        val oldRequest = chain.request()

        val url = oldRequest
            .url()
            .newBuilder()
            .build()
        val requestBuilder = oldRequest.newBuilder()
            .addHeader("Origin-Flag", "car")

            .addHeader("Content-Type", "application/json")
            .addHeader("Authorization",if (AccountManager.get().isLogin()) AccountManager.get().cacheToken.token else "")
            .url(url)
        chain.proceed(requestBuilder.build())
    }

    interface Factory {
        fun retrofitConfig(retrofitBuilder: Retrofit.Builder?)
        fun okHttpClientConfig(okHttpClientBuilder: OkHttpClient.Builder?)

    }

    fun config(factory: Factory) {
        factory.retrofitConfig(retrofitBuilder)
        factory.okHttpClientConfig(okHttpClientBuilder)
        // A second config call reuses these same builders, so interceptors from earlier calls stay
        // and are added again.
        retrofit = retrofitBuilder.client(okHttpClientBuilder.build()).build()
        this.factory = factory
    }

    fun <T> getRetrofitService(service: Class<T>): T? {
        return retrofit?.create(service)
    }


}
