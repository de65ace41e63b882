package com.tencent.mars.xlog

/**
 * Loads the native libraries of the logger. A library that this device lacks is reported, and
 * the logger then writes without it.
 */
object SoLinker {

    private const val TAG = "SoLinker"

    fun loadLibrary(name: String): Boolean {
        return try {
            System.loadLibrary(name)
            true
        } catch (e: UnsatisfiedLinkError) {
            android.util.Log.w(TAG, "load library $name failed: ${e.message}")
            false
        }
    }
}
