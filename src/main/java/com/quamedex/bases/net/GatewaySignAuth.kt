/*
 * Produces three Base64 (NO_WRAP) strings of UTF-8 text: random characters joined to appId, random
 * characters joined to a timestamp, and random characters around an SM3 hex digest of appId,
 * appSecret and that timestamp. The timestamp is read once, when the object is built, so every
 * getter on one instance uses the same value. Each getter call draws fresh random characters from
 * the shared Random, so repeated reads give different strings.
 */
package com.quamedex.bases.net

import android.util.Base64
import com.quamedex.bases.ext.digest
import com.quamedex.bases.security.Algorithm
import com.quamedex.bases.security.AlgorithmOutputType
import com.quamedex.bases.utils.StringUtil
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.Random

internal class GatewaySignAuth(
    val appId: String,
    val appSecret: String
) {
    /**
     * timestamp
     */
    private val timestamp = System.currentTimeMillis()

    private val random = Random()

    private val sb = StringBuilder()

    /**
     * 4位随机数 + appid
     */
    val daf: String
        get() {
            try {
                return Base64.encodeToString(
                        (StringUtil.randomString(sb, random, 4, -1) + appId).toByteArray(Charset.forName("UTF-8")),
                    Base64.NO_WRAP
                )
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

    /**
     * 6位随机数 + timestamp
     */
    val dtsf: String
        get() {
            try {
                return Base64.encodeToString(
                        (StringUtil.randomString(sb, random, 6, 2) + timestamp).toByteArray(Charset.forName("UTF-8")),
                    Base64.NO_WRAP
                )
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

    /**
     * 4位随机数+SM3(appId+appSecret+timestamp)+3位随机数
     */
    val dsf: String
        get() {
            try {
                // sb1 first collects appId + appSecret + timestamp as the hash input, then is
                // cleared and reused to assemble the padded result.
                val sb1 = StringBuilder()
                return Base64.encodeToString(
                    (sb1.append(appId).append(appSecret).append(timestamp).toString()
                        .digest(Algorithm.Digest.SM3, AlgorithmOutputType.Hex.Default)
                        .let {
                            // Clearing is required because sb1 still holds the hash input; without
                            // it appSecret would end up in the encoded output.
                            sb1.setLength(0)
                            sb1.append(StringUtil.randomString(sb, random, 4, -1))
                                .append(it)
                                .append(StringUtil.randomString(sb, random, 3, -1)).toString()
                        }).toByteArray(Charset.forName("UTF-8")),
                    Base64.NO_WRAP
                )
            } catch (e: UnsupportedEncodingException) {
                throw RuntimeException(e)
            }
        }

}
