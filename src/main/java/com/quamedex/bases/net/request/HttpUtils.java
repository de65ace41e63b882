package com.quamedex.bases.net.request;

/**
 * Sends requests through its {@link CommonRequestManager}; a failed response is shown to the
 * authenticator, which may give a request to send once more.
 */
public final class HttpUtils {

    private static final HttpUtils INSTANCE = new HttpUtils();

    private CommonRequestManager mManager;
    private volatile Authenticator mAuthenticator;

    private HttpUtils() {
    }

    public static HttpUtils get() {
        return INSTANCE;
    }

    public synchronized void init(CommonRequestManager manager) {
        mManager = manager;
    }

    public void setAuthenticator(Authenticator authenticator) {
        mAuthenticator = authenticator;
    }

    public void request(Request request) {
        manager().request(request, mAuthenticator);
    }

    /**
     * Cancels the requests not finished yet that the filter picks: their callbacks are not called.
     */
    public void cancel(Request.Filter filter) {
        manager().cancel(filter);
    }

    // Requests can come before the app has called init; they go through a default manager.
    private synchronized CommonRequestManager manager() {
        if (mManager == null) {
            mManager = new CommonRequestManager();
        }
        return mManager;
    }
}
