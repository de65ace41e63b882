/*
 * Supplies default ISystem answers for a generic Android device. Device names come from Build
 * fields, with an optional fallback. Vehicle-specific features report as absent or unsupported.
 * The class is open, so subclasses can override single answers.
 */
package com.quamedex.bases.system

import android.content.Intent
import android.os.Build
import com.quamedex.bases.media.MediaCtrlOrder
import com.quamedex.bases.utils.DFLog

/**
 * 通用android系统的控制
 */
open class CommonAndroidSystem : ISystem {

    /**
     * Uses the default only when value is null or empty and a default exists, so ("", null) gives
     * "" and (null, null) gives null, which callers turn into "" with orEmpty.
     */
    private fun returnValue(value: String?, defIfNullOrEmpty: String?): String? {
        return if (value.isNullOrEmpty() && defIfNullOrEmpty != null) {
            defIfNullOrEmpty
        } else {
            value
        }
    }

    override fun platformName(defIfNullOrEmpty: String?): String {
        return returnValue(Build.MODEL, defIfNullOrEmpty).orEmpty()
    }

    override fun platformDetail(defIfNullOrEmpty: String?): String {
        return returnValue(Build.DEVICE, defIfNullOrEmpty).orEmpty()
    }

    // A plain Android system has no ACC line and no fake shutdown.
    override fun isFakeShutdown(): Boolean = false

    override fun isAccOn(): Boolean = true

    override fun supportDesktopWindow(): Boolean {
        return false
    }

    // No navigation settings page here: an intent with no target.
    override fun navigationAppSettingsIntent(): Intent {
        return Intent()
    }

    /**
     * Only logs the request; false tells the caller the order was not handled.
     */
    override fun ctrlLocalRadio(order: MediaCtrlOrder, is4And1: Boolean): Boolean {
        DFLog.d(TAG, "ctrlLocalRadio is not impl. do nothing.[is4And1:$is4And1, $order]")
        return false
    }

    companion object {
        const val TAG = "CommonAndroidSystem"
    }
}
