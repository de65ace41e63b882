package com.quamedex.bases.net.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers a request is sent with.
 */
public class RequestOption {

    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    /**
     * A new option with no headers: each caller gets its own.
     */
    public static RequestOption getDefault() {
        return new RequestOption();
    }

    /**
     * Sets the header, replacing any value it had.
     */
    public synchronized void addRequestHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    synchronized Map<String, String> headers() {
        return new LinkedHashMap<>(mHeaders);
    }
}
