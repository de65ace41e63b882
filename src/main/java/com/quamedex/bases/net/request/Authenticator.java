package com.quamedex.bases.net.request;

import com.quamedex.bases.net.impl.NetworkResponse;

import java.io.IOException;

/**
 * Asked by {@link HttpUtils} about a failed response.
 */
public interface Authenticator {

    /**
     * The request to send once more in place of the failed one, or null to let the failure stand.
     */
    Request authenticate(Request request, NetworkResponse response) throws IOException;
}
