/*
 * Reads an installed package's signing certificates in a way that works across Android versions,
 * and hashes one of them. The flags chosen by getPackageInfoFlagsCompat must match the branch
 * taken in getSignaturesCompat, because both switch on Android R. signaturesCompat and
 * signatureMessageDigest chain the package lookup, the certificate choice and the digest, and turn
 * each failure or absent value into null.
 */
@file:JvmName("ContextUtil")

package com.quamedex.bases.ext

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import com.quamedex.bases.security.signature.messageDigest
import com.quamedex.bases.utils.DFLog

/**
 * 获取包信息
 * @param pkgName 包名
 * @return 包信息, 获取失败时返回null
 */
@JvmOverloads
fun Context.getPackageInfoCompat(pkgName: String = packageName): PackageInfo? {
    // Any lookup failure, such as an unknown package name, is logged and turned into null, so
    // callers receive null rather than the exception.
    return try {
        @Suppress("DEPRECATION")
        packageManager.getPackageInfo(pkgName, getPackageInfoFlagsCompat())
    } catch (e: Exception) {
        DFLog.e(
            "Signature",
            e,
            "get signatures for $pkgName occur error."
        )
        null
    }
}

/**
 * 获取包信息类型
 */
fun Context.getPackageInfoFlagsCompat() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        PackageManager.GET_SIGNING_CERTIFICATES
    } else {
        @Suppress("DEPRECATION")
        PackageManager.GET_SIGNATURES
    }

/**
 * 获取包签名信息
 * @receiver 包信息
 * @return 签名列表
 */
@Suppress("DEPRECATION")
fun PackageInfo.getSignaturesCompat(): Array<Signature>? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // signingInfo is filled only when the package info was requested with
        // GET_SIGNING_CERTIFICATES, as getPackageInfoFlagsCompat does on R and above; otherwise
        // these !! calls throw.
        if (signingInfo!!.hasMultipleSigners()) {
            // 使用当前apk的最新签名证书
            signingInfo!!.apkContentsSigners
        } else {
            // 使用本apk签名证书历史
            signingInfo!!.signingCertificateHistory
        }
    } else {
        signatures
    }
}

/**
 * 获取包签名信息
 * @param pkgName 包名
 * @return 签名列表
 */
@JvmOverloads
@Suppress("DEPRECATION")
fun Context.signaturesCompat(pkgName: String = packageName): Array<Signature>? {
    return getPackageInfoCompat(pkgName)?.getSignaturesCompat()
}

/**
 * 获取apk签名的Hex类型消息摘要值
 * @param pkgName 包名
 * @param algorithm 摘要算法, 默认[Algorithm.Digest.SHA1]
 * @param outputType 输出类型, 默认[AlgorithmOutputType.Hex.Signature]
 * @return 获取apk签名的[algorithm]指定的摘要类型消息摘要值
 */
@JvmOverloads
fun Context.signatureMessageDigest(
    pkgName: String = packageName,
    algorithm: Algorithm.Digest = Algorithm.Digest.SHA1,
    outputType: AlgorithmOutputType = AlgorithmOutputType.Hex.Signature
): String? {
    return getPackageInfoCompat(pkgName)
        .signatureMessageDigest(algorithm, outputType)
}

/**
 * 获取apk签名的Hex类型消息摘要值
 * @param algorithm 摘要算法, 默认[Algorithm.Digest.SHA1]
 * @param outputType 输出类型, 默认[AlgorithmOutputType.Hex.Signature]
 * @return 获取apk签名的[algorithm]指定的摘要类型消息摘要值
 */
@JvmOverloads
fun PackageInfo?.signatureMessageDigest(
    algorithm: Algorithm.Digest = Algorithm.Digest.SHA1,
    outputType: AlgorithmOutputType = AlgorithmOutputType.Hex.Signature
): String? {
    // A null receiver, a null certificate array and an empty one all yield null. Only the first
    // certificate is digested, so with several signers the result depends on their order.
    return this?.getSignaturesCompat()
        ?.firstOrNull()?.let {
            it.messageDigest(
                algorithm,
                outputType
            )
        }
}
