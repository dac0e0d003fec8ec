package com.tortara.app.crypto

/** secp256k1 signing keys: raw 32-byte private key, compressed 33-byte public key. */
object Secp256k1 {

    class KeyPair(val publicKey: ByteArray, val privateKey: ByteArray)

    fun generateKeyPair(): KeyPair {
        while (true) {
            // A random 32-byte value is a valid scalar unless it is 0 or at least the group order.
            val privateKey = secureRandomBytes(32)
            val publicKey = runCatching { getPublicKey(privateKey) }.getOrNull() ?: continue
            return KeyPair(publicKey, privateKey)
        }
    }

    fun getPublicKey(privateKey: ByteArray): ByteArray = uniffi.typex_mls.secp256k1PublicKey(privateKey)
}
