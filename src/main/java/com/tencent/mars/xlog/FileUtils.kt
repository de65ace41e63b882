package com.tencent.mars.xlog

import java.io.File

object FileUtils {

    /**
     * Deletes the file, or the folder with everything in it.
     */
    fun delete(path: String): Boolean {
        val file = File(path)
        return !file.exists() || file.deleteRecursively()
    }

    /**
     * Deletes what the folder holds and keeps the folder; a path that is no folder is left alone.
     */
    fun deleteAllInDir(path: String): Boolean {
        val dir = File(path)
        if (!dir.isDirectory) return false
        return dir.listFiles().orEmpty().all { it.deleteRecursively() }
    }
}
