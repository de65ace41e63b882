/*
 * Turns byte arrays into strings. md5, digest and mac fix or forward the algorithm and output type
 * to algorithm(), which streams the bytes through the InputStream extension of the same name.
 * contentAs formats raw bytes either as Base64 or as hex, using the separator, prefix, postfix,
 * letter case and optional byte range of a hex style.
 */
@file:JvmName("ByteArrayUtil")

package com.quamedex.bases.ext

import android.util.Base64
import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import java.io.ByteArrayInputStream
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * 对[ByteArray]进行md5运算
 * @return Md5运行后的返回值
 */
fun ByteArray.md5(): String {
    return algorithm(
        Algorithm.Digest.MD5,
        AlgorithmOutputType.Hex.Default
    )
}

/**
 * 对[ByteArray]进行[Algorithm.Digest]进行计算
 * @param algorithm 摘要算法
 * @return 摘要计算后的字符串
 */
@JvmOverloads
fun ByteArray.digest(
    algorithm: Algorithm.Digest,
    output: AlgorithmOutputType = AlgorithmOutputType.Hex.Default
): String {
    return algorithm(algorithm, output)
}

/**
 * 对[ByteArray]进行[Algorithm.MAC]进行计算
 * @param algorithm MAC算法
 * @return MAC计算后的字符串
 */
@JvmOverloads
fun ByteArray.mac(
    algorithm: Algorithm.MAC,
    output: AlgorithmOutputType = AlgorithmOutputType.Hex.Default
): String {
    return algorithm(algorithm, output)
}

/**
 * 对[ByteArray]进行算法计算
 * @param algorithm 算法
 * @return 计算后的字符串
 */
fun ByteArray.algorithm(algorithm: Algorithm, output: AlgorithmOutputType): String {
    // use closes the wrapping stream even when the InputStream computation throws.
    return ByteArrayInputStream(this).use { input ->
        input.algorithm(algorithm, output)
    }
}

fun ByteArray.contentAs(type: AlgorithmOutputType): String {
    return when (type) {
        is AlgorithmOutputType.Base64 -> {
            String(Base64.encode(this, type.flag))
        }
        is AlgorithmOutputType.Hex -> {
            val style = type.style
            // The capacity is the exact length of the unsliced text: two digits per byte, one
            // separator between neighbours, plus prefix and postfix; e.g. 4 bytes with ":" give 8
            // + 3 = 11 characters.
            StringBuilder(
                this.size * 2 +
                    style.separator.length * (this.size - 1) +
                    style.prefix.length +
                    style.postfix.length
            ).run {
                this@contentAs.joinTo(
                    buffer = this,
                    separator = style.separator,
                    prefix = style.prefix,
                    postfix = style.postfix
                ) {
                    Integer.toHexString(it.toInt().and(0xFF)).let {
                        // 单个十六进制字符时补0
                        if (it.length.equals(1)) {
                            // joinTo has already appended the separator before it calls this
                            // transform, so the padding '0' lands directly in front of the single
                            // digit, e.g. 0x0A becomes "0a".
                            this.append('0')
                        }
                        it
                    }
                }
                (if (style.isUpperCase) {
                    // A fixed locale keeps the uppercase result independent of the device's
                    // default locale.
                    toString().uppercase(Locale.ENGLISH)
                } else {
                    toString()
                }).let { string ->
                    style.bytesRange?.let {
                        // Both range ends are clamped into 0..size-1 before the index arithmetic.
                        val start = max(
                            0,
                            min(it.first, this@contentAs.size - 1)
                        )
                        val end = min(
                            this@contentAs.size - 1,
                            max(it.last, 0)
                        )
                        // Each byte takes two digits plus one separator, so byte number start
                        // begins at start*(separator+2) after the prefix; e.g. "aa:bb:cc:dd" with
                        // range 1..2 gives startIndex 3 and endIndex 3+1+4 = 8, so the result is
                        // "bb:cc", without prefix or postfix.
                        val startIndex = start *
                            (style.separator.length + 2) +
                            style.prefix.length
                        val length = end - start + 1
                        val endIndex = startIndex +
                            (length -
                                1) *
                            style.separator.length +
                            length *
                            2
                        string.substring(startIndex, endIndex)
                    } ?: string
                }
            }
        }
    }
}
