package com.tortara.app.crypto

/** A post-quantum key in its raw form ([encoded]). */
class PqKey(val encoded: ByteArray)

class PqKeyPairEncoded(val publicKey: PqKey, val privateKey: PqKey)

/** ML-KEM-1024: public key 1568 bytes, private key its 64-byte seed. */
object Kyber1024 {

    fun generateKeyPair(): PqKeyPairEncoded {
        val pair = uniffi.typex_mls.mlkem1024GenerateKeypair()
        return PqKeyPairEncoded(PqKey(pair.publicKey), PqKey(pair.privateKey))
    }
}
