/*
 * Zips the log at filePath into log.zip in its parent directory and posts it as a multipart form
 * through an asynchronous OkHttp call. The form key is recorder-log/ plus a name built from the
 * current time and the device id. Results are shown only as toasts.
 */
package com.tencent.mars.xlog

import cn.mellator.user.util.TimeUtil

import com.quamedex.bases.device.Device
import com.quamedex.bases.utils.ToastUtil

import java.io.File
import java.io.IOException
import java.util.UUID

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class LogUploadImpl : ILogUpload {

    companion object {

        const val TAG = "LogUploadImpl"

    }

    override fun upload(filePath: String) {
        val appendFileName = appendFileName()
        val okHttpClient = OkHttpClient()


        val logDir = File(filePath).parentFile
        // With no parent directory the template gives the literal path null/log.zip.
        val logZipFile = "${logDir?.path}/log.zip"
        try {
            ZipUtils.zipFile(filePath, logZipFile)
            val requestBody =
                MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("key", "recorder-log/${appendFileName}").addFormDataPart(
                    "file", appendFileName, RequestBody.create(MediaType.parse("multipart/form-data"), File(logZipFile))
                ).build()

            // A new random client id goes with every upload.
            val request = Request.Builder().addHeader("Authorization", "Client-ID ${UUID.randomUUID()}").url("https://logs.upload.example/").post(requestBody).build()

            okHttpClient.newCall(request).enqueue(object : Callback{
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    ToastUtil.showToast("error "+e.message)
                }

                override fun onResponse(call: Call, response: Response) {
                    // Reading the body here consumes it, so it cannot be read again below.
                    DFLog.d(TAG, "upload log result ${response.body()?.string()}")
                    ToastUtil.showToast(if (response.isSuccessful) "success" else "error " + response.code())
                    // Files are deleted only on a 2xx status.
                    if (response.isSuccessful){
                        FileUtils.delete(logZipFile)
                        FileUtils.deleteAllInDir(filePath)
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    private fun appendFileName(): String {
        // The formatted local time, a hyphen, the device id and .zip, so the name contains a space
        // and colons.
        return TimeUtil.getFormatDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")+"-"+ Device.getUniqueId()+".zip"
    }
}
