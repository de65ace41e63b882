/*
 * Supplies the settings that RetrofitFactory.config applies. On the Retrofit side it sets a fixed
 * base URL, an RxJava2 call adapter and a Gson converter. On the OkHttp side it adds four
 * interceptors, timeouts and a connection pool.
 */
package com.quamedex.recorder.retrofit

import com.quamedex.recorder.retrofit.base.BaseUrlInterceptor
import com.quamedex.recorder.retrofit.base.HttpLoggingInterceptor
import com.quamedex.recorder.vedioUtils.TokenInterceptor
import com.google.gson.GsonBuilder
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 *协议配置
 */
class DefaultHttpFactory : RetrofitFactory.Factory {

    override fun retrofitConfig(retrofitBuilder: Retrofit.Builder?) {
        retrofitBuilder?.baseUrl(AppConsants.BaseURL.GET_FIREWARE_LIST)
        retrofitBuilder?.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        retrofitBuilder?.addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
    }

    override fun okHttpClientConfig(okHttpClientBuilder: OkHttpClient.Builder?) {

        // OkHttp runs application interceptors in the order added. The auth headers are therefore
        // set before BaseUrlInterceptor and TokenInterceptor see the request, and the logger sees
        // their combined result.
        okHttpClientBuilder?.addInterceptor(RetrofitFactory.authInterceptor)
        okHttpClientBuilder?.addInterceptor(BaseUrlInterceptor())
        okHttpClientBuilder?.addInterceptor(TokenInterceptor())
        okHttpClientBuilder?.addInterceptor(HttpLoggingInterceptor())
        // Each timeout is 15 * 1000 = 15000 ms, which is 15 seconds.
        okHttpClientBuilder?.connectTimeout((15 * 1000).toLong(), TimeUnit.MILLISECONDS)
        okHttpClientBuilder?.readTimeout((15 * 1000).toLong(), TimeUnit.MILLISECONDS)
        okHttpClientBuilder?.writeTimeout((15 * 1000).toLong(), TimeUnit.MILLISECONDS)
        // Keeps up to 32 idle connections and evicts each one after 5 minutes idle.
        okHttpClientBuilder?.connectionPool(
            ConnectionPool(
                32,
                5, TimeUnit.MINUTES
            )
        )
    }
}
