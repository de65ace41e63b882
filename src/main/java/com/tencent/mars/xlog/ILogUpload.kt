package com.tencent.mars.xlog

/**
 * Sends a log file away.
 */
interface ILogUpload {
    fun upload(filePath: String)
}
