package com.tortara.app.crypto

/**
 * Facade over the native core's UniFFI bindings (uniffi.typex_mls). Errors the core reports
 * surface as [RustCoreException].
 */
object RustCore {

    private inline fun <T> core(block: () -> T): T = try {
        block()
    } catch (e: RustCoreException) {
        throw e
    } catch (e: Exception) {
        throw RustCoreException(e.message ?: "rust core error")
    }

    fun sha256(data: ByteArray): ByteArray = core { uniffi.typex_mls.sha256(data) }

    /** Memory-hard key derivation of [length] bytes from a passphrase. */
    fun argon2idDerive(password: String, salt: ByteArray, length: UInt): ByteArray =
        core { uniffi.typex_mls.argon2idDerive(password, salt, length) }

    fun ed25519Verify(publicKey: ByteArray, message: ByteArray, signature: ByteArray): Boolean =
        core { uniffi.typex_mls.ed25519Verify(publicKey, message, signature) }

    /** The PDF with its document metadata removed; throws for a file that isn't a readable PDF. */
    fun pdfStripMetadata(data: ByteArray): ByteArray = core { uniffi.typex_mls.pdfStripMetadata(data) }

    /** The quant address bound to a classical and a Dilithium public key. */
    fun quantAddress(classicalHex: String, dilithiumHex: String): String =
        core { uniffi.typex_mls.quantAddress(classicalHex, dilithiumHex) }
}
