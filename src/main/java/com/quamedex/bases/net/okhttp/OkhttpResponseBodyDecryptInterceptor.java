/*
 * Decrypts the response body of requests tagged with an HttpEncryption that has a response body
 * decryption, and returns every other response as it came. It buffers the whole body, gives up on
 * bodies whose start looks binary or whose charset is unsupported, and hands the bytes, the URL,
 * access to the request headers and the charset to NetRequestSecurityHelper.decryptResponseBody. A
 * non-null result replaces the body and keeps its content type; a null result keeps the original
 * response.
 */
package com.quamedex.bases.net.okhttp;

import com.quamedex.bases.net.HttpEncryption;
import com.quamedex.bases.net.NetRequestSecurityHelper;
import com.quamedex.bases.net.request.RequestInfoFetcher;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * response body 解密
 */
public class OkhttpResponseBodyDecryptInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpEncryption httpEncryption = request.tag(HttpEncryption.class);
        // The HttpEncryption tag is set by the request-side interceptor when it encrypts; without
        // it, or without a response decryption, there is nothing to undo.
        if (null == httpEncryption || null == httpEncryption.getResponseBodyDecryption()) {
            return chain.proceed(request);
        }

        Response response = chain.proceed(request);

        // Responses with no body, for example HEAD requests or 204 and 304 statuses, skip
        // decryption.
        if (HttpHeaders.hasBody(response)) {

            ResponseBody responseBody = response.body();
            if (null == responseBody) {
                return response;
            }
            BufferedSource source = responseBody.source();
            // Buffering all of the body in memory lets it be inspected and copied while the
            // original response still stays readable.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            // Only text-looking bodies are decrypted; a binary start returns the response
            // untouched.
            boolean isPlaintext = isPlaintext(buffer);
            if (!isPlaintext) {
                return response;
            }


            Charset charset = null;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    // A content type without a charset parameter yields the platform default, and
                    // an unsupported charset name returns the response undecrypted.
                    charset = contentType.charset(Charset.defaultCharset());
                } catch (UnsupportedCharsetException e) {
                    return response;
                }
            }

            // Also covers a body with no content type at all.
            if (charset == null) {
                charset = Charset.defaultCharset();
            }
            // Reading from a clone leaves the source buffer full, so the original response body
            // can still be read if decryption returns null.
            byte[] bytes = buffer.clone().readByteArray();

            // Gives the helper read access to the headers of the request as it was sent, which
            // includes any signature headers added earlier.
            RequestInfoFetcher requestInfoFetcher = new RequestInfoFetcher() {
                @Override
                public String getRequestHeader(String key) {
                    return request.header(key);
                }

                @Override
                public Map<String, List<String>> getRequestHeaders() {
                    return request.headers().toMultimap();
                }
            };
            //response body 解密
            byte[] decrypt = NetRequestSecurityHelper.decryptResponseBody(request.url().toString(), requestInfoFetcher, httpEncryption, bytes, charset);
            //包装
            if (null != decrypt) {
                // The replacement body is built from the decrypted bytes with the original content
                // type, and the other parts of the response are kept.
                response = response
                        .newBuilder()
                        .body(ResponseBody.create(responseBody.contentType(), decrypt))
                        .build();
            }
        }
        return response;
    }


    /**
     * Returns true if none of the first 16 code points of {@code buffer} are non-printable control characters.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // At most 64 bytes are copied, which is enough for the 16 code points checked below
            // because a UTF-8 code point takes at most 4 bytes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            // An empty or short body ends the loop early and counts as plain text.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tabs, newlines and carriage returns pass because they are whitespace; a zero
                // byte is a control character but not whitespace, so it marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // The 64-byte cut or a short body can split a multi-byte UTF-8 sequence, and
            // readUtf8CodePoint then throws EOFException.
            return false; // Truncated UTF-8 sequence.
        }
    }
}
