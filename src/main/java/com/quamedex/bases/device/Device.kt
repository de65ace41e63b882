package com.quamedex.bases.device

import com.quamedex.bases.device.unique_id.DeviceUniqueIdCreator
import com.quamedex.bases.device.unique_id.ForeverData

/**
 * This device's identity.
 */
object Device {

    private val uniqueId = object : ForeverData("device-unique-id") {
        override fun createData(): String = DeviceUniqueIdCreator().create()

        override fun verifyData(data: String): Boolean = data.isNotEmpty()
    }

    /**
     * The id that stays the same for this device, kept once it is made.
     */
    fun getUniqueId(): String = uniqueId.get()
}
