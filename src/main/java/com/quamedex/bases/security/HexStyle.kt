package com.quamedex.bases.security

import kotlin.ranges.IntRange

/**
 * hex 样式
 *
 * @param isUpperCase 是否大写
 * @param separator 一个加密的十六进制分隔符
 * @param prefix 一个加密的十六进制前缀
 * @param postfix 一个加密的十六进制后缀
 * @param bytesRange 选择加密字符串一部分
 */
data class HexStyle(
    val isUpperCase: Boolean = false,
    val separator: CharSequence = "",
    val prefix: CharSequence = "",
    val postfix: CharSequence = "",
    val bytesRange: IntRange? = null
)
