/*
 * Zips a single file, or a whole folder walked top-down, into one archive. The archive is written
 * while the walk runs.
 */
package com.tencent.mars.xlog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Zips the file, or the folder with everything in it, at srcPath into zipPath.
     */
    @Throws(IOException::class)
    fun zipFile(srcPath: String, zipPath: String) {
        val src = File(srcPath)
        // A missing source fails here, before zipPath is opened or created.
        if (!src.exists()) throw IOException("$srcPath does not exist")
        val zip = File(zipPath)
        // FileOutputStream truncates an existing file at zipPath; the stream is closed even when a
        // copy throws.
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            src.walkTopDown().filter { it.isFile && it != zip }.forEach { file ->
                val name = if (file == src) src.name else "${src.name}/${file.relativeTo(src).path}"
                out.putNextEntry(ZipEntry(name))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
    }
}
