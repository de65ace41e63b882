/*
 * Computes message digests and HMACs over the content of an InputStream, and copies a stream into
 * a file. algorithm dispatches on the Algorithm subtype to digest or mac. digest streams the input
 * through a MessageDigest in fixed-size chunks. mac either digests the stream first or reads it
 * fully, then signs those bytes. These functions read the stream to its end and leave closing it
 * to the caller, and the top-level DEBUG flag controls provider logging in both.
 */
package com.quamedex.bases.ext

import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import com.quamedex.bases.utils.DFLog
import com.quamedex.bases.utils.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

private const val TAG: String = "InputSteamUtil"

/**
 * Mutable global switch; when true, mac and digest log which provider served the requested
 * algorithm.
 */
var DEBUG = false


/**
 * 对当前流的摘要或者签名进行算法运算
 *
 * [algorithm]由[Algorithm]提供.
 *
 * [output]会决定算法输出的是什么格式的数据, 由[AlgorithmOutputType]提供.
 *
 *
 * */
inline fun InputStream.algorithm(algorithm: Algorithm, output: AlgorithmOutputType): String {
    // Used as an expression, so this when must stay exhaustive and a new Algorithm subtype needs
    // its own branch here.
    return when (algorithm) {
        is Algorithm.Digest -> this.digest(algorithm, output)
        is Algorithm.MAC.HMAC -> this.mac(algorithm, output)
    }
}

@JvmOverloads
fun InputStream.mac(algorithm: Algorithm.MAC, output: AlgorithmOutputType = AlgorithmOutputType.Hex.Default): String {
    return when (algorithm) {
        is Algorithm.MAC.HMAC -> {
            // A null or empty provider uses the default provider lookup; a named provider that is
            // not installed makes getInstance throw.
            val mac = if (algorithm.provider.isNullOrEmpty()) Mac.getInstance(algorithm.name) else Mac.getInstance(
                algorithm.name, algorithm.provider,
            )
            if (DEBUG) {
                DFLog.i(TAG, "create algorithm(mac) ${algorithm.name} for provider ${algorithm.provider}:${mac.provider.info}")
            }
            // init must run before doFinal, and the key spec takes the algorithm name as its key
            // algorithm.
            mac.init(SecretKeySpec(algorithm.key, algorithm.name))
            // 设置了摘要算法时先对流做摘要, 再对摘要结果计算签名
            val hmacBytes = algorithm.doDigest?.let { digest(it) } ?: this.readBytes()
            mac.doFinal(hmacBytes).contentAs(output)
        }
    }
}

/**
 * 当前流的md5
 * */
fun InputStream.md5(): String = digest(Algorithm.Digest.MD5, AlgorithmOutputType.Hex.Default)

/**
 * 当前流的[algorithm]摘要, 输出格式由[output]决定, 默认为16进制表示
 *
 * 使用[algorithm]指定的[MessageDigest]计算
 * */
@JvmOverloads
fun InputStream.digest(algorithm: Algorithm.Digest, output: AlgorithmOutputType = AlgorithmOutputType.Hex.Default): String {
    return digest(algorithm).contentAs(output)
}

/**
 * Returns raw digest bytes, reading in DEFAULT_BUFFER_SIZE chunks so memory stays bounded for
 * large streams.
 */
fun InputStream.digest(algorithm: Algorithm.Digest): ByteArray {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    val messageDigest = if (algorithm.provider.isNullOrEmpty())
        MessageDigest.getInstance(algorithm.name) else MessageDigest.getInstance(
        algorithm.name, algorithm.provider,
    )
    if (DEBUG) {
        DFLog.i(TAG, "create algorithm(messageDigest) ${algorithm.name} for provider ${algorithm.provider}:${messageDigest.provider.info}")
    }
    var bytes = read(buffer)
    // read returns -1 only at end of stream, so an empty stream yields the digest of zero bytes.
    while (bytes >= 0) {
        messageDigest.update(buffer, 0, bytes)
        bytes = read(buffer)
    }
    return messageDigest.digest()
}

/**
 * Returns false on IOException and overwrites any existing file. Only the destination stream is
 * closed here. If FileOutputStream throws, output stays null.
 */
fun InputStream.copyTo(destinationFile: File): Boolean {
    // Declared outside try so the finally block can reach it.
    var output: OutputStream? = null
    return try {
        destinationFile.parentFile?.mkdirs()
        output = FileOutputStream(destinationFile)
        // Resolves to the standard InputStream.copyTo(OutputStream), not this File overload.
        copyTo(output)
        true
    } catch (e: IOException) {
        DFLog.e("IOUtil", e, "copy to ${destinationFile} failed!")
        false
    } finally {
        IOUtils.close(output)
    }
}
