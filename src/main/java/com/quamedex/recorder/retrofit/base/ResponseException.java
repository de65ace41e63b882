/*
 * Wraps a cause with a numeric code. The public message field is separate from getMessage().
 */
package com.quamedex.recorder.retrofit.base;

public class ResponseException extends Exception {
    public int code;
    public String message;

    public ResponseException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
    }
}
