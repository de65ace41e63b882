package com.quamedex.recorder.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of a direct upload: {"code":..,"msg":..}.
 */
public class ResultBean {
    @SerializedName("code")
    public String code;

    @SerializedName("msg")
    public String msg;
}
