package com.quamedex.bases.net.request;

/**
 * The result of one {@link Request}: the parser's result, or the body text when the request has
 * no parser.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(Exception e);
}
