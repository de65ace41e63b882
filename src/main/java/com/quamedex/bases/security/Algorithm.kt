/*
 * Describes cryptographic algorithms as a sealed tree of typed values, each holding an algorithm
 * name and an optional provider name, with digest and HMAC variants as branches. Callers such as
 * the digest extension pick an object, for example Digest.SM3, instead of passing raw strings.
 * HMAC variants also carry their key and an optional Digest in doDigest. Only SM3 has a side
 * effect: its first use replaces the registered "BC" security provider.
 */
package com.quamedex.bases.security

import com.quamedex.bases.utils.DFLog
import java.security.Security
import org.bouncycastle.jce.provider.BouncyCastleProvider

private const val TAG = "Algorithm"

sealed class Algorithm(val name: String, val provider: String?) {

    sealed class Digest(name: String, provider: String?) : Algorithm(name, provider) {

        /**
         * Each built-in name is decoded from UTF-8 bytes and interned, so all uses of one name
         * share a single String instance.
         */
        object MD5 : Digest(String(byteArrayOf(77, 68, 53), Charsets.UTF_8).intern(), null)

        object SHA1 : Digest(String(byteArrayOf(83, 72, 65, 49), Charsets.UTF_8).intern(), null)

        object SHA224 : Digest(String(byteArrayOf(83, 72, 65, 45, 50, 50, 52), Charsets.UTF_8).intern(), null)

        object SHA256 : Digest(String(byteArrayOf(83, 72, 65, 45, 50, 53, 54), Charsets.UTF_8).intern(), null)

        object SHA512 : Digest(String(byteArrayOf(83, 72, 65, 45, 53, 49, 50), Charsets.UTF_8).intern(), null)

        object SM3 : Digest(String(byteArrayOf(83, 77, 51), Charsets.UTF_8).intern(), "BC") {
            init {
                /**
                 * 移除已有的 BC 后重新注册 BouncyCastleProvider
                 */
                Security.removeProvider("BC")
                // Runs once, on the first access to SM3; removing first means any provider already
                // registered as "BC" is replaced by this new BouncyCastleProvider, which
                // addProvider appends at the end of the provider order.
                Security.addProvider(BouncyCastleProvider())
                val provider=Security.getProvider("BC")
                DFLog.i(TAG, "addBCProvider:${provider.info}")
            }
        }

        class Custom1 @JvmOverloads constructor(name: String, provider: String? = null) : Digest(name, provider)

        /**
         * Copies only the other digest's name; that digest's provider is not carried over, and the
         * provider defaults to null.
         */
        class Custom2 @JvmOverloads constructor(name: Digest, provider: String? = null) : Digest(name.name, provider)

    }

    sealed class MAC(name: String, provider: String?) : Algorithm(name, provider) {

        sealed class HMAC(name: String,
                          provider: String?,
                          val key: ByteArray,
                          val doDigest: Digest? = null
        ) : MAC(name, provider) {

            class MD5 @JvmOverloads constructor(key: ByteArray,
                      doDigest: Digest? = null,
                      provider: String? = null
            ) : HMAC(String(byteArrayOf(72, 109, 97, 99, 77, 68, 53), Charsets.UTF_8).intern(), provider, key, doDigest)

            class SHA1 @JvmOverloads constructor(key: ByteArray,
                       doDigest: Digest? = null,
                       provider: String? = null
            ) : HMAC(String(byteArrayOf(72, 109, 97, 99, 83, 72, 65, 49), Charsets.UTF_8).intern(), provider, key, doDigest)

            class SHA256 @JvmOverloads constructor(key: ByteArray,
                         doDigest: Digest? = null,
                         provider: String? = null
            ) : HMAC(String(byteArrayOf(72, 109, 97, 99, 83, 72, 65, 50, 53, 54), Charsets.UTF_8).intern(), provider, key, doDigest)

            /**
             * Unlike the other HMAC variants, provider has no default here, so every caller must
             * pass it, null included.
             */
            class SHA512 @JvmOverloads constructor(key: ByteArray,
                         doDigest: Digest? = null,
                         provider: String?
            ) : HMAC(String(byteArrayOf(72, 109, 97, 99, 83, 72, 65, 53, 49, 50), Charsets.UTF_8).intern(), provider, key, doDigest)

        }
    }


}
