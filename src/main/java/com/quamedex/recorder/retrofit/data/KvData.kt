/*
 * Gson-mapped wrapper for the object under the JSON key "kvData"; toString prints it for logging.
 */
package com.quamedex.recorder.retrofit.data

import com.google.gson.annotations.SerializedName

class KvData {
    @SerializedName("kvData")
    var kvDataInner: KvDataInner? = null

    override fun toString(): String {
        return "KvDataOutter{" +
                "kvDataInner=" + kvDataInner +
                '}'
    }
}
