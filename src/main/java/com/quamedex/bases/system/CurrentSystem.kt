package com.quamedex.bases.system

import com.quamedex.bases.system.tw.TopWaySystem

/**
 * The system this device runs: TopWay when its ROM reports a TopWay version, else common Android.
 */
val mSystem: ISystem =
    if (SystemProperties.get("ro.tw.version", "").isNotEmpty()) TopWaySystem() else CommonAndroidSystem()
