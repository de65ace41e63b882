package com.quamedex.bases.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import java.io.File

/**
 * Creates the file, and its folders, when it does not exist yet.
 */
fun File.createIfNotExists(): File {
    if (!exists()) {
        parentFile?.mkdirs()
        createNewFile()
    }
    return this
}

fun hasExternalStoragePermissions(context: Context): Boolean =
    context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

/**
 * The hidden folder on external storage where data that outlives the app is kept.
 */
fun stealthBasePath(): File = File(Environment.getExternalStorageDirectory(), ".quamedex")
