/*
 * Passes key generation, signing and verification to the uniffi bindings, handing bytes through
 * unchanged and wrapping the generated pair in PqKey values.
 */
package com.tortara.app.crypto

/** ML-DSA-65: public key 1952 bytes, private key its 32-byte seed. */
object Dilithium3 {

    fun generateKeyPair(): PqKeyPairEncoded {
        val pair = uniffi.typex_mls.mldsa65GenerateKeypair()
        return PqKeyPairEncoded(PqKey(pair.publicKey), PqKey(pair.privateKey))
    }

    fun sign(message: ByteArray, privateKey: ByteArray): ByteArray = uniffi.typex_mls.mldsa65Sign(message, privateKey)

    fun verify(message: ByteArray, signature: ByteArray, publicKey: ByteArray): Boolean =
        uniffi.typex_mls.mldsa65Verify(message, signature, publicKey)
}
