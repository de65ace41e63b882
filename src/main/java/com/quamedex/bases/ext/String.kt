/*
 * String hashing helpers that encode the string with the given charset, UTF-8 by default. They
 * pass the bytes to the ByteArray algorithm extension, so the result equals hashing those encoded
 * bytes. md5 and digest only fix arguments and forward to algorithm.
 */
package com.quamedex.bases.ext

import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import java.nio.charset.Charset

/**
 * 当前字符串的MD5
 *
 * 这个方法只会获取当前字符串[charset]编码的字节数组对应的MD5
 *
 * 默认采用[Charsets.UTF_8]编码
 *
 * [output]会决定算法输出的是什么格式的数据, 由[AlgorithmOutputType]提供.
 *
 * @param charset 转化数字签名输入数数据的编码方式
 *
 * */
@JvmOverloads
inline fun String.md5(
    output: AlgorithmOutputType = AlgorithmOutputType.Hex.Default,
    charset: Charset = Charsets.UTF_8,
): String {
    // Fixes MD5 and forwards the chosen output format and charset.
    return algorithm(Algorithm.Digest.MD5, output, charset)
}

/**
 * 当前字符串的[digest]摘要
 *
 * 这个方法只会获取当前字符串[charset]编码的字节数组对应的摘要
 *
 * 默认采用[Charsets.UTF_8]编码
 *
 * [output]会决定算法输出的是什么格式的数据, 由[AlgorithmOutputType]提供.
 *
 * @param charset 转化数字签名输入数数据的编码方式
 *
 * */
@JvmOverloads
inline fun String.digest(digest: Algorithm.Digest, output: AlgorithmOutputType, charset: Charset = Charsets.UTF_8): String {
    return algorithm(digest, output, charset)
}

/**
 * 对当前字符串的签名或者摘要进行算法运算
 *
 * 这个方法只会获取当前字符串[charset]编码的字节数组进行摘要或者签名
 *
 * 默认采用[Charsets.UTF_8]编码
 *
 * [algorithm]由[Algorithm]提供.
 *
 * [output]会决定算法输出的是什么格式的数据, 由[AlgorithmOutputType]提供.
 *
 * @param charset 转化数字签名输入数数据的编码方式
 *
 * */
@JvmOverloads
inline fun String.algorithm(
    algorithm: Algorithm,
    output: AlgorithmOutputType,
    charset: Charset = Charsets.UTF_8,
): String {
    // The charset changes the bytes and therefore the result: "é" is two bytes in UTF-8 but one in
    // ISO-8859-1, so the two digests differ.
    return toByteArray(charset).algorithm(algorithm, output)
}
