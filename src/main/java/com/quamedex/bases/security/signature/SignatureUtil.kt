/*
 * Adds a Java-callable digest helper to an Android package Signature. It hashes the signature's
 * raw bytes with the chosen algorithm and output type, which default to SHA1 and Hex.Signature.
 */
@file:JvmName("SignatureUtil")

package com.quamedex.bases.security.signature

import android.content.pm.Signature

import com.quamedex.bases.ext.digest
import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import com.quamedex.bases.utils.DFLog

/**
 * Signature工具类
 */
@JvmOverloads
fun Signature.messageDigest(algorithm : Algorithm.Digest = Algorithm.Digest.SHA1,
                            outputType: AlgorithmOutputType = AlgorithmOutputType.Hex.Signature) : String? {
    return try {
        toByteArray().digest(algorithm,outputType)
    } catch (e: Exception) {
        // Any failure during conversion or hashing is logged and returned as null.
        DFLog.e("Signature", e, "get messageDigest occur error!")
        null
    }
}
