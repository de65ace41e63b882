/*
 * Selects how raw algorithm output bytes become text: Hex variants carry a HexStyle for case,
 * separator, prefix, postfix and an optional byte range, while Base64 variants carry an
 * android.util.Base64 flag.
 */
package com.quamedex.bases.security

sealed class AlgorithmOutputType {

    /**
     * byte[] 转换为 hex
     *
     * 可用于通过 MessageDigest#digest等输出结果转hex
     */
    sealed class Hex(val style: HexStyle) : AlgorithmOutputType() {

        object Default : Hex(HexStyle())

        /**
         * 只取 4..12 范围内的字节
         */
        object MD5Bit16 : Hex(HexStyle(bytesRange = 4..12))

        object Signature : Hex(HexStyle(isUpperCase = true,separator = ":"))

        //自定义 hex 样式
        class Custom(style: HexStyle) : Hex(style)

    }

    sealed class Base64(val flag: Int) : AlgorithmOutputType() {
        object Default : Base64(android.util.Base64.DEFAULT)

        object NoPadding : Base64(android.util.Base64.NO_PADDING)

        object NoWrap : Base64(android.util.Base64.NO_WRAP)

    }
}
