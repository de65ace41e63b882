/*
 * Gson target for the inner kvData object. Each string stays null when its key is missing from the
 * JSON, and toString quotes both values.
 */
package com.quamedex.recorder.retrofit.data

import com.google.gson.annotations.SerializedName

class KvDataInner {
    @SerializedName("xiaomiqrcode")
    var xiaomiqrcode: String? = null

    @SerializedName("customerService")
    var customerService: String? = null

    override fun toString(): String {
        return "KvDataInner{" +
                "xiaomiqrcode='" + xiaomiqrcode + '\'' +
                ", customerService='" + customerService + '\'' +
                '}'
    }
}
