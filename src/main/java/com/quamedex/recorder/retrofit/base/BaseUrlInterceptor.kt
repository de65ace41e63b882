/*
 * Rewrites outgoing OkHttp requests so that one tagged with a "url_name" header goes to another
 * scheme, host and port, while keeping its own path, query and fragment. The tag header is removed
 * before the request is sent. An unrecognised tag keeps the original address. Requests without the
 * header pass through unchanged.
 */
package com.quamedex.recorder.retrofit.base

import com.quamedex.recorder.retrofit.AppConsants

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * @detail 动态切换BaseUrl拦截器。
 */
class BaseUrlInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        //获取原来的请求 Request
        val originRequest = chain.request()
        // 获取原来的Request的请求Url
        val originRequestUrl = originRequest.url()
        //在Okhttp中Request和Response都遵循了builder模式
        val newRequestBuilder = originRequest.newBuilder()
        // 调用request.headers(String name)获取请求头中 UrlKey
        val urlTypes = originRequest.headers("url_name")
        // If the header is repeated, only its first value chooses the target.
        if (urlTypes.size > 0) {
            // 移除该特殊header，避免发送到服务器
            newRequestBuilder.removeHeader("url_name")
            // UrlKey
            val urlType = urlTypes[0]
            // 默认的目的Url
            var targetUrl: HttpUrl = originRequestUrl
            // Any other key leaves targetUrl as the original URL, so only the header removal takes
            // effect.
            if (urlType == "getfirewarelist") {
                // If the constant fails to parse, HttpUrl.parse returns null and the !! throws
                // inside the interceptor.
                targetUrl = HttpUrl.parse(AppConsants.BaseURL.GET_FIREWARE_LIST)!!
            } else if (urlType == "cardoorCn") {
                targetUrl = HttpUrl.parse(AppConsants.BaseURL.CARDOOR_CN)!!
            } else if (urlType == "test") {
                targetUrl = HttpUrl.parse(AppConsants.BaseURL.CARDOOR_TEST)!!
            }

            // 以下是重构新的Url
            val builderUrl = originRequestUrl.newBuilder()
            //得到最后的新的请求Url。
            val finalUrl = builderUrl
                    .scheme(targetUrl.scheme())
                    .host(targetUrl.host())
                    .port(targetUrl.port())
                    .build()
            // Only scheme, host and port are swapped. A request for path /a?b=1 keeps /a?b=1 on
            // the chosen base's host and port.
            return chain.proceed(newRequestBuilder.url(finalUrl).build())
        }
        // 没有 "url_name" 请求头的请求保持原样
        return chain.proceed(originRequest)
    }

}
