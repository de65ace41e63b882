package com.quamedex.bases

/**
 * The settings the bases components start with.
 */
class BasicComponentInitializer private constructor() {

    val initConfig = InitConfig()

    class InitConfig {
        /** Which system events to listen to; none while null. */
        var mSystemEventOpt: SystemEventOpt? = null
    }

    class SystemEventOpt(val listenerAccEvent: Boolean)

    companion object {
        private val instance = BasicComponentInitializer()

        @JvmStatic
        fun get(): BasicComponentInitializer = instance
    }
}
