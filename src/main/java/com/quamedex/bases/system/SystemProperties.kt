package com.quamedex.bases.system

import com.quamedex.bases.utils.DFLog

/**
 * Reads and writes Android system properties through the platform's hidden
 * android.os.SystemProperties.
 */
object SystemProperties {
    private const val TAG = "SystemProperties"

    private val clazz: Class<*>? by lazy {
        try {
            Class.forName("android.os.SystemProperties")
        } catch (e: Exception) {
            DFLog.e(TAG, e, "SystemProperties not found")
            null
        }
    }

    /**
     * The property's value, or null when it cannot be read.
     */
    @JvmStatic
    fun get(key: String): String? = try {
        clazz?.getMethod("get", String::class.java)?.invoke(null, key) as String?
    } catch (e: Exception) {
        DFLog.e(TAG, e, "get %s", key)
        null
    }

    /**
     * The property's value, or [def] when it is unset, empty or cannot be read.
     */
    @JvmStatic
    fun get(key: String, def: String): String = get(key).takeUnless { it.isNullOrEmpty() } ?: def

    @JvmStatic
    fun set(key: String, value: String) {
        try {
            clazz?.getMethod("set", String::class.java, String::class.java)?.invoke(null, key, value)
        } catch (e: Exception) {
            DFLog.e(TAG, e, "set %s", key)
        }
    }
}
