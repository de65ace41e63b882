/*
 * Holds one request's settings, fixed by Builder at build time. Two volatile fields are shared
 * with CommonRequestManager across threads: mCanceled, set by cancel, and mCall, the OkHttp call
 * of the latest sending. The package-private getters feed the manager. request() hands the object
 * to HttpUtils, which sends it with the authenticator current at that moment.
 */
package com.quamedex.bases.net.request;

import org.json.JSONObject;

/**
 * One HTTP request: where it goes, what it sends, and who gets its result on which thread.
 */
public class Request {

    /**
     * Picks requests, e.g. the ones to cancel.
     */
    public interface Filter {
        /**
         * Returning true picks the request. During a cancel it is called once for each request in
         * flight.
         */
        boolean apply(Request request);
    }

    private final String mUrl;
    private final String mMethod;
    private final String mBody;
    private final IParser<?> mParser;
    private final Object mTag;
    private final boolean mCallbackOnMainThread;
    private final CacheMode mCacheMode;
    private final RequestCallback<?> mCallback;
    private final RequestOption mOption;

    /**
     * Written by cancel and read on the worker and main threads, hence volatile. The code only
     * ever sets it to true, so sending a canceled request again delivers nothing.
     */
    volatile boolean mCanceled;
    /**
     * Each fetch of this request replaces this with its new call, so cancel can stop the one
     * running.
     */
    volatile okhttp3.Call mCall;

    private Request(Builder builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mBody = builder.mBody;
        mParser = builder.mParser;
        mTag = builder.mTag;
        mCallbackOnMainThread = builder.mCallbackOnMainThread;
        mCacheMode = builder.mCacheMode;
        mCallback = builder.mCallback;
        // Without an option each request gets its own empty one, so headers added to one request
        // do not reach others.
        mOption = builder.mOption == null ? RequestOption.getDefault() : builder.mOption;
    }

    public Object tag() {
        return mTag;
    }

    /**
     * The headers this request is sent with; a header added here goes with the next sending.
     */
    public RequestOption requestOption() {
        return mOption;
    }

    /**
     * Sends this request through {@link HttpUtils}.
     */
    public void request() {
        HttpUtils.get().request(this);
    }

    String url() {
        return mUrl;
    }

    String method() {
        return mMethod;
    }

    String body() {
        return mBody;
    }

    IParser<?> parser() {
        return mParser;
    }

    boolean callbackOnMainThread() {
        return mCallbackOnMainThread;
    }

    CacheMode cacheMode() {
        return mCacheMode;
    }

    RequestCallback<?> callback() {
        return mCallback;
    }

    @Override
    public String toString() {
        return "Request{" + mMethod + " " + mUrl + "}";
    }

    public static class Builder {
        private String mUrl;
        /**
         * GET is the default. fetch upper-cases the method, so "post" works as well.
         */
        private String mMethod = "GET";
        private String mBody;
        private IParser<?> mParser;
        private Object mTag;
        /**
         * By default the callback runs on the main thread.
         */
        private boolean mCallbackOnMainThread = true;
        /**
         * A null mode means network only: nothing is stored or read from the cache.
         */
        private CacheMode mCacheMode;
        private RequestCallback<?> mCallback;
        private RequestOption mOption;

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder method(String method) {
            mMethod = method;
            return this;
        }

        public Builder body(JsonBody body) {
            // The body is fixed as a JSON string by this call, so later changes to the source
            // values are not sent.
            mBody = body.json();
            return this;
        }

        public Builder body(JSONObject body) {
            return body(new JsonBody(body));
        }

        public Builder parser(IParser<?> parser) {
            mParser = parser;
            return this;
        }

        public Builder tag(Object tag) {
            mTag = tag;
            return this;
        }

        /**
         * Whether the callback runs on the main thread (the default) or on the request's worker.
         */
        public Builder callbackOnMainThread(boolean onMainThread) {
            mCallbackOnMainThread = onMainThread;
            return this;
        }

        public Builder setCacheMode(CacheMode cacheMode) {
            mCacheMode = cacheMode;
            return this;
        }

        /**
         * The callback's declared type argument also chooses the class the parser is given.
         */
        public Builder callback(RequestCallback<?> callback) {
            mCallback = callback;
            return this;
        }

        public Builder requestConfig(RequestOption option) {
            mOption = option;
            return this;
        }

        public Request build() {
            // No field is checked here. A missing URL only shows up when the worker builds the
            // OkHttp request, and it reaches the callback as an error.
            return new Request(this);
        }
    }
}
