package com.quamedex.bases.utils

import android.content.Context

/**
 * The application context of the bases library, as [AppUtils.init] set it.
 */
object App {
    val context: Context
        get() = AppUtils.getApplication()
}
