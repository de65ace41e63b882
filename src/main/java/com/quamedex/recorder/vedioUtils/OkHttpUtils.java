package com.quamedex.recorder.vedioUtils;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * One shared OkHttp client for the direct (non-Retrofit) calls: the multipart uploads to the cloud
 * drive and the token refresh.
 */
public class OkHttpUtils {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getInstance() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Posts file as the multipart part fileKey, each entry of params as a form field, with the
     * sign-in token as Authorization. The answer goes to callback on OkHttp's thread; progress gets
     * the percentage of the body written so far (0 to 100).
     */
    public static void post_file(Context context, String fileKey, String url, Map<String, String> params, File file,
                                 String token, Callback callback, final RecoverySystem.ProgressListener progress) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        builder.addFormDataPart(fileKey, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        RequestBody body = new ProgressRequestBody(builder.build(), progress);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Origin-Flag", "car")
                .addHeader("Authorization", token == null ? "" : token)
                .post(body)
                .build();
        Call call = getInstance().newCall(request);
        if (!file.isFile()) {
            // A missing file fails the call before it is sent: OkHttp would send the headers, fail
            // on the body and hand the half-sent connection to the next upload.
            callback.onFailure(call, new FileNotFoundException(file.getPath()));
            return;
        }
        call.enqueue(callback);
    }

    /**
     * Counts the bytes written through it and reports each new whole percentage.
     */
    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final RecoverySystem.ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, RecoverySystem.ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written = 0;
                int last = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    int percent = total > 0 ? (int) (written * 100 / total) : 100;
                    if (percent != last && listener != null) {
                        last = percent;
                        listener.onProgress(percent);
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
