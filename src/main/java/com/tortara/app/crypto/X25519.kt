/*
 * Makes X25519 key pairs from 32 random bytes, with the native core deriving each public key from
 * its private key.
 */
package com.tortara.app.crypto

/** X25519 key agreement keys, raw 32 bytes. */
object X25519 {

    class KeyPair(val publicKey: ByteArray, val privateKey: ByteArray)

    fun generateKeyPair(): KeyPair {
        val privateKey = secureRandomBytes(32)
        return KeyPair(getPublicKey(privateKey), privateKey)
    }

    fun getPublicKey(privateKey: ByteArray): ByteArray = uniffi.typex_mls.x25519PublicKey(privateKey)
}
