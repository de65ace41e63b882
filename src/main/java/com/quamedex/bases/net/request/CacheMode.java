package com.quamedex.bases.net.request;

/**
 * How a request uses the responses kept for it. A request without a mode only asks the network.
 */
public enum CacheMode {
    /** Asks the network; when that fails, answers with the last successful response kept. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
