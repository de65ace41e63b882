/*
 * Runs each request on a pooled worker thread. perform fetches it through OkHttp and gives a
 * non-2xx response to the authenticator, which may return one retry. It then turns the outcome
 * into a result or an exception, and post hands that to the callback on the main thread or on the
 * worker. mActive holds requests in flight so cancel can find them. cancel sets mCanceled and
 * cancels the OkHttp call, and both fetch and post check that flag. Requests in
 * REQUEST_NETWORK_FAILED_READ_CACHE mode keep their last success in mCache, in memory, and answer
 * from it when a later attempt fails with anything but a 401.
 */
package com.quamedex.bases.net.request;

import android.os.Handler;
import android.os.Looper;

import com.quamedex.bases.net.impl.NetworkResponse;
import com.quamedex.bases.utils.DFLog;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.LoginException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Does the HTTP work of {@link HttpUtils} with OkHttp, each request on a worker thread. A response
 * outside 2xx is a failure: the authenticator may give a request that is sent once more; a 401
 * that stands reaches the callback as a {@link LoginException}.
 */
public class CommonRequestManager {

    private static final String TAG = "CommonRequestManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each of connect, read and write allows 15 seconds. A timeout comes out of execute as an
     * IOException, which perform catches.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * A cached pool has no thread limit: it runs one thread per request in flight and reuses idle
     * threads.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The set is concurrent because workers remove requests while cancel may be iterating it on
     * another thread.
     */
    private final Set<Request> mActive = ConcurrentHashMap.newKeySet();
    /** The last successful response of each cached request, by method, URL and body. */
    private final Map<String, NetworkResponse> mCache = new ConcurrentHashMap<>();

    void request(final Request request, final Authenticator authenticator) {
        // The request is added before it is scheduled, so a cancel issued right after request()
        // already finds it.
        mActive.add(request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request, authenticator);
            }
        });
    }

    void cancel(Request.Filter filter) {
        // The key set's iterator is weakly consistent, so removing entries during this loop does
        // not throw.
        for (Request request : mActive) {
            if (filter.apply(request)) {
                request.mCanceled = true;
                // The call may not be stored yet; fetch checks mCanceled after storing it, which
                // covers that gap.
                okhttp3.Call call = request.mCall;
                if (call != null) {
                    call.cancel();
                }
                mActive.remove(request);
            }
        }
    }

    private void perform(Request request, Authenticator authenticator) {
        Request current = request;
        // The key is built from the original request. A GET without a body gives the method, the
        // URL and the word null, joined by spaces.
        String cacheKey = request.method() + " " + request.url() + " " + request.body();
        NetworkResponse response = null;
        Exception failure = null;
        try {
            response = fetch(current);
            // A canceled request is not shown to the authenticator.
            if (!response.isSuccess() && authenticator != null && !current.mCanceled) {
                Request retry = authenticator.authenticate(current, response);
                if (retry != null) {
                    // The retry is registered so that a cancel can also reach it.
                    mActive.add(retry);
                    current = retry;
                    // Only one retry is made: the retry's response is never shown to the
                    // authenticator again.
                    response = fetch(retry);
                }
            }
            if (!response.isSuccess()) {
                String message = "HTTP " + response.statusCode;
                // A 401 becomes a LoginException, which callers can tell apart; it is also
                // excluded from the cache fallback below.
                failure = response.statusCode == 401 ? new LoginException(message) : new IOException(message);
            }
        } catch (Exception e) {
            // Catches IOExceptions, including those from canceled calls, and anything the
            // authenticator throws.
            failure = e;
        } finally {
            // Both requests are removed. When there was no retry they are the same object, and
            // removing it twice does nothing.
            mActive.remove(request);
            mActive.remove(current);
        }
        // The mode is read from current, so after a retry the retry's mode decides.
        boolean cached = current.cacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        if (failure == null) {
            if (cached) {
                // Only successes are stored, and each one replaces the previous response for the
                // key.
                mCache.put(cacheKey, response);
            }
            deliver(current, response);
        } else if (cached && !(failure instanceof LoginException) && mCache.containsKey(cacheKey)) {
            DFLog.d(TAG, "%s failed (%s), answered from cache", current, failure.getMessage());
            deliver(current, mCache.get(cacheKey));
        } else {
            // Errors go through post too, which drops them for canceled requests.
            post(current, null, failure);
        }
    }

    private NetworkResponse fetch(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
        for (Map.Entry<String, String> header : request.requestOption().headers().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        String method = request.method().toUpperCase();
        RequestBody body = null;
        // A body is attached when the request has one, or when the method is POST or PUT, because
        // OkHttp rejects those without a body. A missing body is sent as an empty string.
        if (request.body() != null || "POST".equals(method) || "PUT".equals(method)) {
            body = RequestBody.create(JSON, request.body() == null ? "" : request.body());
        }
        builder.method(method, body);
        okhttp3.Call call = mClient.newCall(builder.build());
        // The call is stored before the flag is checked. If cancel ran earlier, the call is
        // canceled here, so execute throws instead of sending.
        request.mCall = call;
        if (request.mCanceled) {
            call.cancel();
        }
        // try-with-resources closes the response and its body on every path.
        try (Response response = call.execute()) {
            // A case-insensitive map lets lookups such as parseCharset match any spelling. For a
            // repeated header, OkHttp's header(name) gives the last value.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            ResponseBody responseBody = response.body();
            byte[] data = responseBody == null ? new byte[0] : responseBody.bytes();
            return new NetworkResponse(response.code(), data, headers);
        }
    }

    private void deliver(Request request, NetworkResponse response) {
        Object result;
        try {
            IParser<?> parser = request.parser();
            if (parser != null) {
                // The parser receives the class the callback declares as its result type.
                result = parser.parse(request, response.data, response.headers, resultType(request.callback()));
            } else {
                // Without a parser, the body is decoded with the Content-Type charset, or UTF-8
                // when none is named. An unknown charset throws, and the catch below turns that
                // into an error.
                result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            }
        } catch (Exception e) {
            post(request, null, e);
            return;
        }
        post(request, result, null);
    }

    @SuppressWarnings("unchecked")
    private void post(final Request request, final Object result, final Exception error) {
        final RequestCallback<Object> callback = (RequestCallback<Object>) request.callback();
        // Nothing is delivered without a callback or after a cancel.
        if (callback == null || request.mCanceled) {
            return;
        }
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // Checked again when the delivery runs, because a cancel can land between posting
                // and running.
                if (request.mCanceled) {
                    return;
                }
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        };
        if (request.callbackOnMainThread()) {
            mMainHandler.post(delivery);
        } else {
            // Runs on the worker thread that performed the request.
            delivery.run();
        }
    }

    /**
     * The result type the callback declares, e.g. String for a RequestCallback&lt;String&gt;.
     */
    private static Class<?> resultType(RequestCallback<?> callback) {
        // This finds a type only when the callback's direct superclass is parameterized, as for an
        // anonymous RequestCallback. A callback that subclasses another subclass usually falls
        // through to Object.class.
        Type type = callback == null ? null : callback.getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (argument instanceof ParameterizedType) {
                // A generic argument is reduced to its raw class, e.g. RequestCallback<List<Foo>>
                // gives List.class.
                argument = ((ParameterizedType) argument).getRawType();
            }
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
        }
        return Object.class;
    }
}
