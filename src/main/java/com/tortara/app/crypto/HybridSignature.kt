package com.tortara.app.crypto

/** The signing keys: secp256k1 with ML-DSA-65 (Dilithium). */
object HybridSignature {
    class HybridPublicKey(val secp256k1: ByteArray, val dilithium: ByteArray)
    class HybridPrivateKey(val secp256k1: ByteArray, val dilithium: ByteArray)
    class HybridKeyPair(val publicKey: HybridPublicKey, val privateKey: HybridPrivateKey)

    /** The identity fingerprint: that of the secp256k1 key, as peers compute it from the profile. */
    fun generateFingerprint(publicKey: HybridPublicKey): String = HashUtils.generateFingerprint(publicKey.secp256k1)
}
