/*
 * Keeps one string value per uniqueName in two places, shared preferences and a file under
 * stealthBasePath(), and returns it. Subclasses supply createData and verifyData. get() reads
 * preferences first and falls back to the file. It generates a new value only when both are empty,
 * then copies the value into whichever store lacked it. When SystemEnv.isTopWaySystem() is true,
 * get() skips both stores and returns DeviceUniqueIdCreator().create() on each call.
 */
package com.quamedex.bases.device.unique_id

import com.quamedex.bases.system.SystemEnv
import com.quamedex.bases.utils.App
import com.quamedex.bases.utils.DFLog
import com.quamedex.bases.utils.createIfNotExists
import com.quamedex.bases.utils.hasExternalStoragePermissions
import com.quamedex.bases.utils.SpUtils
import com.quamedex.bases.utils.stealthBasePath
import java.io.File

internal abstract class ForeverData(
    // 唯一名称，不同的名称代表不同的数据
    private val uniqueName: String
) {
    // 存储的key
    private val spKey = "variety-forever-data$uniqueName"

    protected abstract fun createData(): String
    protected abstract fun verifyData(data: String): Boolean

    fun get(): String {
        if (SystemEnv.isTopWaySystem()) {
            return DeviceUniqueIdCreator().create()
        }

        // With these defaults, a value found in preferences is still written to the file on every
        // call, while preferences are written only when they lacked the value.
        var isWriteSdcard = true
        var isSave = false
        // 优先从sp种查找
        var uniqueData = SpUtils.getString(App.context, spKey, "")
        // sp中不存在, 则从永久文件中查找
        if (uniqueData.isNullOrEmpty()) {
            // 隐私空间目录的永久储存
            foreverFile()?.let {
                try {
                    if (it.exists()) {
                        uniqueData = it.readText()
                        isWriteSdcard = false
                    }
                } catch (e: Exception) {
                    DFLog.e("ForeverData", e, "获取sdcard保存的数据错误")
                }
            }
            isSave = true
        } else {
            foreverFile()?.exists()
        }
        if (uniqueData.isNullOrEmpty()) {
            uniqueData = createData()
            // 新建的数据校验通过后才保存
            if (verifyData(uniqueData!!)) {
                isWriteSdcard = true
                isSave = true
            } else {
                isWriteSdcard = false
                isSave = false
            }
        }
        // 没有从sp中获取到任何数据, 则自动保存一份到sp中
        if (isSave) {
            SpUtils.putString(App.context, spKey, uniqueData)
        }
        // 未从永久文件中读取到数据, 则写入一份到永久文件中
        if (isWriteSdcard) {
            foreverFile()?.let { writeDataToSdcard(it, uniqueData!!) }
        }
        return uniqueData!!
    }

    private fun writeDataToSdcard(file: File, data: String) {
        try {
            file.createIfNotExists().writeText(data)
        } catch (e: Exception) {
            DFLog.d("Forever", e, "write sd error.")
        }
    }

    /**
     * 获取永久文件
     */
    internal fun foreverFile(): File? {
        return if (hasExternalStoragePermissions(App.context)) {
            // Null is returned unless the file is both readable and writable, and in that case
            // every file read and write in get() is skipped.
            File(stealthBasePath(), uniqueName).takeIf {
                it.canRead() && it.canWrite()
            }
        } else {
            null
        }
    }
}
