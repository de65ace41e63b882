/*
 * Holds eleven strings describing a platform, SIM ICCID, IMEI, brand, firmware id and version, app
 * and OEM ids, channel and sig. Gson serializes each field under its SerializedName key. Values
 * are fixed by the constructor; there are no setters or getters. Serializable allows standard Java
 * serialization of the whole object.
 */
package com.quamedex.recorder.retrofit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecorderActiveInfo implements Serializable {
    @SerializedName("platform")
    private String platform;
    @SerializedName("iccid")
    private String iccid;
    @SerializedName("imei")
    private String imei;
    @SerializedName("brand")
    private String brand;
    @SerializedName("firmwareid")
    private String firmwareid;
    /**
     * Separate from firmwareversion below; the two are written under different JSON keys.
     */
    @SerializedName("version")
    private String version;
    @SerializedName("appid")
    private String appid;
    @SerializedName("oemid")
    private String oemid;
    @SerializedName("channel")
    private String channel;
    @SerializedName("sig")
    private String sig;
    @SerializedName("firmwareversion")
    private String firmwareversion;

    /**
     * Takes the eleven fields positionally, all as String, so a swapped argument, such as version
     * with firmwareversion, still compiles and is sent under the wrong key.
     */
    public RecorderActiveInfo(String platform, String iccid, String imei, String brand, String firmwareid, String version, String appid, String oemid, String channel, String sig, String firmwareversion) {
        this.platform = platform;
        this.iccid = iccid;
        this.imei = imei;
        this.brand = brand;
        this.firmwareid = firmwareid;
        this.version = version;
        this.appid = appid;
        this.oemid = oemid;
        this.channel = channel;
        this.sig = sig;
        this.firmwareversion = firmwareversion;
    }

    /**
     * Lists every field in declaration order for logging; a null shows as null.
     */
    @Override
    public String toString() {
        return "RecorderActiveInfo{" +
                "platform='" + platform + '\'' +
                ", iccid='" + iccid + '\'' +
                ", imei='" + imei + '\'' +
                ", brand='" + brand + '\'' +
                ", firmwareid='" + firmwareid + '\'' +
                ", version='" + version + '\'' +
                ", appid='" + appid + '\'' +
                ", oemid='" + oemid + '\'' +
                ", channel='" + channel + '\'' +
                ", sig='" + sig + '\'' +
                ", firmwareversion='" + firmwareversion + '\'' +
                '}';
    }
}
