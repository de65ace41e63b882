/*
 * Request body for a QR-code call. Gson writes each field under its SerializedName key. All eight
 * values are set once in the constructor; the class has no setters or getters, and toString is for
 * logging.
 */
package com.quamedex.recorder.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrCodeRequest implements Serializable {

    @SerializedName("appId")
    private String appId;
    @SerializedName("version")
    private String version;
    @SerializedName("condition")
    private String condition;
    @SerializedName("channel")
    private String channel;
    @SerializedName("varBusiness")
    private String varBusiness;
    @SerializedName("appKey")
    private String appKey;
    @SerializedName("sig")
    private String sig;
    /**
     * Gson keys are case-sensitive, so appId and appid go out as two separate JSON fields, each
     * with its own constructor argument.
     */
    @SerializedName("appid")
    private String appid;

    /**
     * Every parameter is a String, so swapping two arguments, such as appId and appid, is not
     * caught at compile time.
     */
    public QrCodeRequest(String appId, String version, String condition, String channel, String varBusiness, String appKey, String sig, String appid) {
        this.appId = appId;
        this.version = version;
        this.condition = condition;
        this.channel = channel;
        this.varBusiness = varBusiness;
        this.appKey = appKey;
        this.sig = sig;
        this.appid = appid;
    }

    /**
     * Prints all eight fields in declaration order as name='value'; a null field shows as null.
     */
    @Override
    public String toString() {
        return "QrCodeRequest{" +
                "appId='" + appId + '\'' +
                ", version='" + version + '\'' +
                ", condition='" + condition + '\'' +
                ", channel='" + channel + '\'' +
                ", varBusiness='" + varBusiness + '\'' +
                ", appKey='" + appKey + '\'' +
                ", sig='" + sig + '\'' +
                ", appid='" + appid + '\'' +
                '}';
    }
}
