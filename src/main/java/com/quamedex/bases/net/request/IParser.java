package com.quamedex.bases.net.request;

import java.util.Map;

/**
 * Turns a successful response into the result its request's callback gets; it runs off the main
 * thread. The class is the callback's result type.
 */
public interface IParser<T> {

    T parse(Request request, byte[] data, Map<String, String> headers, Class<?> clazz);
}
