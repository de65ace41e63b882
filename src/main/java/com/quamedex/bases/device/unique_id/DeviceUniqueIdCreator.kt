package com.quamedex.bases.device.unique_id

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.quamedex.bases.ext.md5
import com.quamedex.bases.utils.App

/**
 * Makes the device id from what the hardware and the system report, so the same device gives the
 * same id each time.
 */
class DeviceUniqueIdCreator {

    @SuppressLint("HardwareIds")
    fun create(): String {
        val androidId = Settings.Secure.getString(App.context.contentResolver, Settings.Secure.ANDROID_ID)
        return listOf(androidId, Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.BOARD, Build.HARDWARE)
            .joinToString("|").md5()
    }
}
