/*
 * Rewrites an outgoing OkHttp request that carries a SecurityOpt tag, and passes any other request
 * through unchanged. It adds three gateway signature headers when signing data is available. It
 * encrypts the body when an HttpEncryption is available and the request has no
 * com.quamedex.bases.net.request.Request tag. The HttpEncryption used is then stored as a tag on
 * the rebuilt request; the response decryption interceptor reads that tag from its
 * chain.request(), so it only sees it when it runs later in the chain than this one.
 */
package com.quamedex.bases.net.okhttp;

import com.quamedex.bases.net.GatewaySignAuth;
import com.quamedex.bases.net.HttpEncryption;
import com.quamedex.bases.net.NetRequestSecurityHelper;
import com.quamedex.bases.net.request.SecurityOpt;
import com.quamedex.bases.utils.DFLog;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 负责给请求添加 网关鉴权 GatewayAuth 和 加密请求body
 */
public class OkhttpGatewayAuthAndEncryptRequestBodyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The SecurityOpt tag decides both signing and encryption; without it the request proceeds
        // untouched.
        SecurityOpt securityOpt = request.tag(SecurityOpt.class);
        if (null != securityOpt) {
            Request.Builder builder = null;
            //检测是否能获取网关鉴权信息
            GatewaySignAuth gatewaySignAuth = NetRequestSecurityHelper.getGatewaySignAuth(securityOpt);
            if (null != gatewaySignAuth) {
                //打印 网关
                DFLog.d("NetRequest", "gatewaySignAuth:" + gatewaySignAuth.getAppId());

                // The builder is created only when something changes, so an unchanged request is
                // passed on as the same object.
                builder = request.newBuilder();
                //添加请求 头
                builder.addHeader("D-A-F", gatewaySignAuth.getDaf())
                        .addHeader("D-S-F", gatewaySignAuth.getDsf())
                        .addHeader("D-TS-F", gatewaySignAuth.getDtsf());
            }

            // Requests tagged with the library's own Request type skip body encryption here,
            // though they can still receive the signature headers above.
            if (request.tag(com.quamedex.bases.net.request.Request.class)==null) {
                HttpEncryption httpEncryption = NetRequestSecurityHelper.getHttpEncryption(request.tag(SecurityOpt.class));
                if (null != httpEncryption) {
                    if (null == builder) {
                        builder = request.newBuilder();
                    }
                    // With no body only the HttpEncryption tag is added, which still lets the
                    // response be decrypted.
                    RequestBody requestBody = request.body();
                    if (null != requestBody) {
                        // charset stays null when there is no content type or the content type has
                        // no charset parameter; it is passed to the helper in that state.
                        Charset charset = null;
                        MediaType contentType = requestBody.contentType();
                        if (null != contentType) {
                            charset = contentType.charset();
                        }
                        Buffer buffer = new Buffer();
                        // The whole body is serialized into memory, so its full byte array is
                        // encrypted in one call.
                        requestBody.writeTo(buffer);
                        byte[] bytes = buffer.readByteArray();
                        //请求加密
                        byte[] enc = NetRequestSecurityHelper.encryptPostRequestBody(request.url().toString(), httpEncryption, bytes, charset);
                        // The encrypted body keeps the original content type and HTTP method.
                        RequestBody requestEncodedBody = RequestBody.create(requestBody.contentType(), enc);
                        builder.method(request.method(), requestEncodedBody);
                        //关闭流
                        buffer.close();
                    }
                    //添加 标记
                    builder.tag(HttpEncryption.class, httpEncryption);
                }
            }

            // A new Request is built only if headers, body or tag were changed.
            if (null != builder) {
                request = builder.build();
            }
        }
        return chain.proceed(request);
    }
}
