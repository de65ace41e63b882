package com.quamedex.bases.net.impl;

import java.util.Map;

/**
 * A response as it came from the server.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    /** Looked up regardless of case. */
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }
}
