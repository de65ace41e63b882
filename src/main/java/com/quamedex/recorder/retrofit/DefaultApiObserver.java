/*
 * Gives API calls a default observer. Failed business results are logged as warnings, and
 * successful responses are ignored unless a subclass overrides onResponse. Stream errors are
 * logged, then mapped to a ResponseException that carries one of the codes declared here and a
 * short Chinese message. The mapping tests the throwable's type in a fixed order: Retrofit HTTP
 * error, Gson/org.json/java.text parse error, refused connection, SSL handshake failure, and
 * finally anything else.
 */
package com.quamedex.recorder.retrofit;

import android.util.Log;

import com.quamedex.recorder.retrofit.base.ApiObserver;
import com.quamedex.recorder.retrofit.base.ResponseException;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class DefaultApiObserver<T> extends ApiObserver<T> {
    private static final String TAG = "DefaultApiObserver";
    /**
     * 未知错误
     */
    public static final int UNKNOWN = 1000;
    /**
     * 解析错误
     */
    public static final int PARSE_ERROR = 1001;
    /**
     * 网络错误
     */
    public static final int NETWORD_ERROR = 1002;
    /**
     * 协议出错
     */
    public static final int HTTP_ERROR = 1003;
    /**
     * 证书出错
     */
    public static final int SSL_ERROR = 1005;
    /**
     * 404
     */
    private static final int NOT_FOUND = 404;
    /**
     * 请求超时
     */
    private static final int REQUEST_TIMEOUT = 408;
    /**
     * 内部服务器错误
     */
    private static final int INTERNAL_SERVER_ERROR = 500;
    /**
     * 网关错误
     */
    private static final int BAD_GATEWAY = 502;
    /**
     * 服务不可用
     */
    private static final int SERVICE_UNAVAILABLE = 503;
    /**
     * 网关超时
     */
    private static final int GATEWAY_TIMEOUT = 504;

    /**
     * 401 and 403 join the status constants above as labels in the switch of handlerException,
     * where all of them share one branch.
     */
    private static final int UNAUTHORIZED = 401;

    private static final int FORBIDDEN = 403;

    /**
     * Logs the message taken from the business result; the item itself is not inspected.
     */
    @Override
    protected void onFail(T data, String message) {
        Log.w(TAG, "onFail: " + message);
    }

    @Override
    protected void onResponse(T data) {

    }

    @Override
    protected void onFailure(Throwable throwable) {
        Log.e(TAG, "onFailure: ", throwable);
        // Runs the error through the type mapping below after logging it with its stack trace.
        handlerException(throwable);
    }

    /**
     * Returns a new ResponseException whose code and message depend only on the throwable's class.
     * Branches are tested top to bottom and the first match wins, so a class matching none of them
     * gets UNKNOWN.
     */
    private ResponseException handlerException(Throwable e) {
        ResponseException ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ResponseException(e, HTTP_ERROR);
            // Every status code, whether listed or not, falls through to the default branch. For
            // example 404 and 418 both give code HTTP_ERROR with message "网络错误".
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case INTERNAL_SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ex.message = "网络错误";  //均视为网络错误
                    break;
            }
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponseException(e, PARSE_ERROR);
            ex.message = "解析错误";            //均视为解析错误
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ResponseException(e, NETWORD_ERROR);
            ex.message = "连接失败";  //均视为网络错误
            return ex;
        } else if (e instanceof SSLHandshakeException) {
            ex = new ResponseException(e, SSL_ERROR);
            ex.message = "证书验证失败";
            return ex;
        } else {
            ex = new ResponseException(e, UNKNOWN);
            ex.message = "未知错误";          //未知错误
            return ex;
        }
    }
}
