package com.tortara.app.crypto

/** The key-exchange keys: X25519 with ML-KEM-1024 (Kyber). */
object HybridKeyExchange {
    class HybridPublicKey(val x25519: ByteArray, val kyber: ByteArray)
    class HybridPrivateKey(val x25519: ByteArray, val kyber: ByteArray)
    class HybridKeyPair(val publicKey: HybridPublicKey, val privateKey: HybridPrivateKey)
}
