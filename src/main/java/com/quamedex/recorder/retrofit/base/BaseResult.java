/*
 * Gson fills code, msg and data from each answer, with T fixed by the declared response type.
 * isSuccess tests only code, so data may be null even on success.
 */
package com.quamedex.recorder.retrofit.base;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every recorder API answer: {"code":..,"msg":..,"data":..}. Code "0" is success.
 */
public class BaseResult<T> {
    @SerializedName("code")
    private String code;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    private T data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    /**
     * The literal comes first, so a missing code gives false instead of throwing.
     */
    public boolean isSuccess() {
        return "0".equals(code);
    }

    @Override
    public String toString() {
        return "BaseResult{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
