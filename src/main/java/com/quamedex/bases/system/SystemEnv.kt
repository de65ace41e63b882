/*
 * SystemEnv forwards each ISystem call to mSystem; isTopWaySystem checks which concrete
 * implementation mSystem is.
 */
package com.quamedex.bases.system

import com.quamedex.bases.system.tw.TopWaySystem
import kotlin.jvm.JvmStatic

/**
 * 系统实现
 */
object SystemEnv : ISystem by mSystem {

    @JvmStatic
    fun isTopWaySystem(): Boolean {
        return mSystem is TopWaySystem
    }

}
