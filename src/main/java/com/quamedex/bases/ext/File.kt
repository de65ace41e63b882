package com.quamedex.bases.ext

import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import java.io.File

/**
 * 对[File]的内容进行MD5运算
 * @receiver [File]
 * @return 返回MD5字符串
 */
fun File.md5(): String {
    return algorithm(
        Algorithm.Digest.MD5,
        AlgorithmOutputType.Hex.Default
    )
}

/**
 * 对[File]进行Algorithm算法
 * @receiver [File]
 * @param algorithm 算法
 * @return 计算后的返回值
 */
fun File.algorithm(algorithm: Algorithm, output: AlgorithmOutputType): String {
    // The stream is closed even if the algorithm throws; a missing file throws from inputStream().
    return inputStream().buffered().use {
        it.algorithm(algorithm, output)
    }
}
