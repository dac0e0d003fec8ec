package com.tortara.app.crypto

/**
 * The right to read one's own inbox: an Ed25519 key derived from the X25519 identity private key.
 * Its public half is published (`inboxVerifyPub`), the server checks inbox proofs against it.
 */
object InboxReadCapability {

    /** Lowercase hex of the verify key; null without a private key. */
    fun verifyPublicKeyHex(x25519PrivateKey: ByteArray?): String? {
        x25519PrivateKey ?: return null
        return uniffi.typex_mls.ed25519PublicFromSeed(seed(x25519PrivateKey)).joinToString("") { "%02x".format(it) }
    }

    fun sign(x25519PrivateKey: ByteArray, message: ByteArray): ByteArray =
        uniffi.typex_mls.ed25519Sign(message, seed(x25519PrivateKey))

    private fun seed(x25519PrivateKey: ByteArray): ByteArray =
        uniffi.typex_mls.hkdfSha256(x25519PrivateKey, ByteArray(32), "typex-inbox-read-v1".encodeToByteArray(), 32u)
}
