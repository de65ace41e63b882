/*
 * Read-only holder that Gson fills from a JSON object, each field bound to the key named in its
 * SerializedName annotation. There are no setters, so values come only from deserialization, and a
 * key missing from the JSON leaves its field at the Java default: false, null or zero. It is
 * Serializable so it can be passed inside an Intent or Bundle.
 */
package com.quamedex.recorder.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CloundDetailsBean implements Serializable {
    @SerializedName("available")
    private boolean available;

    @SerializedName("deadline")
    private String deadline;

    @SerializedName("status")
    private int status;

    @SerializedName("total")
    private float total;

    @SerializedName("used")
    private float used;

    public int getStatus() {
        return status;
    }

    public float getUsed() {
        return used;
    }

    public float getTotal() {
        return total;
    }

    public String getDeadline() {
        return deadline;
    }

    public boolean isAvailable() {
        return available;
    }
}
