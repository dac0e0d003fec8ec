package com.tortara.app.crypto

import uniffi.typex_mls.AmfException
import uniffi.typex_mls.MlsException

/**
 * Thin Kotlin facade over the UniFFI-generated AMF bindings.
 *
 * Errors raised by the native core ([MlsException] and [AmfException]) surface as
 * [RustCoreException]. All byte buffers are opaque to the caller.
 */
object AmfFfi {

    /** Derives an AMF keypair from a seed. */
    fun amfKeypairFromSeed(seed: ByteArray): AmfKeyPair {
        try {
            // Native errors from this call are converted to RustCoreException.
            val kp = uniffi.typex_mls.amfKeypairFromSeed(seed)
            return AmfKeyPair(secret = kp.secret, `public` = kp.public)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /** Generates a fresh AMF keypair. */
    fun amfKeygen(): AmfKeyPair {
        try {
            // As with the seed variant, native errors here are wrapped in RustCoreException.
            val kp = uniffi.typex_mls.amfKeygen()
            return AmfKeyPair(secret = kp.secret, `public` = kp.public)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /** Derives the public key from a secret. */
    fun amfPublicOf(secret: ByteArray): ByteArray {
        try {
            return uniffi.typex_mls.amfPublicOf(secret)
        } catch (e: MlsException) {
            // A null native message falls back to a fixed text, so RustCoreException always
            // carries a non-null message.
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /**
     * FRANK — signs [msg] from the sender ([skS]) to the receiver ([pkR]) under the
     * judge's public key [pkJ]. Returns the signature bytes.
     */
    fun amfFrank(
        skS: ByteArray,
        pkR: ByteArray,
        pkJ: ByteArray,
        msg: ByteArray,
    ): ByteArray {
        try {
            // All four arguments are ByteArray, so swapping a secret and a public key compiles;
            // the order must match the native signature.
            return uniffi.typex_mls.amfFrank(skS, pkR, pkJ, msg)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /**
     * FORGE — produces a signature on [msg] with the receiver's secret key [skR],
     * for the given sender ([pkS]) and judge ([pkJ]) public keys.
     */
    fun amfForge(
        pkS: ByteArray,
        skR: ByteArray,
        pkJ: ByteArray,
        msg: ByteArray,
    ): ByteArray {
        try {
            // Same argument order as the native call; the receiver's secret key takes the second
            // position here, not the sender's.
            return uniffi.typex_mls.amfForge(pkS, skR, pkJ, msg)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /** Computes the commitment to [msg] under [frankKey]. */
    fun amfCommit(frankKey: ByteArray, msg: ByteArray): ByteArray {
        try {
            return uniffi.typex_mls.amfCommit(frankKey, msg)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /** JUDGE — checks [sig] on [msg] with the judge's secret key [skJ]. */
    fun amfJudge(
        pkS: ByteArray,
        pkR: ByteArray,
        skJ: ByteArray,
        msg: ByteArray,
        sig: ByteArray,
    ): Boolean {
        try {
            // A failed check can come back as false or as RustCoreException; callers should handle
            // both.
            return uniffi.typex_mls.amfJudge(pkS, pkR, skJ, msg, sig)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }

    /** VERIFY — checks [sig] on [msg] for the given sender, receiver and judge public keys. */
    fun amfVerify(pkS: ByteArray, pkR: ByteArray, pkJ: ByteArray, msg: ByteArray, sig: ByteArray): Boolean {
        try {
            // Needs only public keys, unlike amfJudge, which needs the judge's secret key.
            return uniffi.typex_mls.amfVerify(pkS, pkR, pkJ, msg, sig)
        } catch (e: MlsException) {
            throw RustCoreException(e.message ?: "rust mls error")
        } catch (e: AmfException) {
            throw RustCoreException(e.message ?: "rust amf error")
        }
    }
}
