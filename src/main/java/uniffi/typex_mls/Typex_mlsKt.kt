/*
 * Binds Kotlin to the typex_mls native library through JNA and exposes the library's hashing,
 * key-derivation, AES-GCM, elliptic-curve, post-quantum, AMF and PDF functions as plain Kotlin
 * functions. Every wrapper takes the same path: inside a callback its arguments are lowered into
 * FFI values and the native symbol is called with a fresh UniffiRustCallStatus, then
 * uniffiCheckCallStatus turns any non-success status into a thrown exception, and only after that
 * is the native return value lifted back to a Kotlin type. The contract-version and checksum
 * checks take the loaded UniffiLib and throw on the first mismatch, which stops a library built
 * from a different interface from being used. The trait-call helpers work the other way round:
 * they catch Kotlin exceptions and record them in a status that the native caller reads.
 */
package uniffi.typex_mls

import com.sun.jna.Library
import com.sun.jna.Native

/**
 * Status codes shared with the native side; the trait-call helpers below write the two error codes
 * into a status when a Kotlin callback throws.
 */
const val UNIFFI_CALL_SUCCESS: Byte = 0

/**
 * Marks an expected, typed error whose details are serialized in error_buf by the caller-supplied
 * lowerError.
 */
const val UNIFFI_CALL_ERROR: Byte = 1

/**
 * Marks any other failure, with error_buf holding the exception's toString() text.
 */
const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

// Prefers java.lang.ref.Cleaner when the runtime provides it, else falls back to JNA's cleaner
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Class.forName throws ClassNotFoundException on runtimes that lack this class, such as
        // Java 8, and that exception is the only signal the fallback branch uses.
        java.lang.Class.forName("java.lang.ref.Cleaner")
        // The class was found, so the JDK's own cleaner is used.
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        // Only a missing class reaches this branch; any other exception from the lookup propagates
        // to the caller.
        UniffiJnaCleaner()
    }

// A system property may override the name of the native library to load
@Synchronized
internal fun findLibraryName(componentName: String): String {
    // The property key is built from the component name, so componentName "typex_mls" reads
    // "uniffi.component.typex_mls.libraryOverride"; its value is passed straight to Native.load
    // and may be a bare name or a path.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // With no override, JNA resolves this bare name to the platform file, for example
    // libtypex_mls.so on Linux or typex_mls.dll on Windows.
    return "typex_mls"
}

/**
 * reified lets Lib::class.java name the interface at runtime, and JNA builds a proxy that maps
 * each interface method to the native symbol of the same name.
 */
private inline fun <reified Lib : Library> loadIndirect(
    componentName: String
): Lib {
    return Native.load<Lib>(findLibraryName(componentName), Lib::class.java)
}

/**
 * Throws before any wrapper runs if the native library uses a different FFI layout, so calls never
 * go through mismatched argument or buffer conventions.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    // Get the bindings contract version from our ComponentInterface
    val bindings_contract_version = 26
    // Get the scaffolding contract version by calling the into the dylib
    val scaffolding_contract_version = lib.ffi_typex_mls_uniffi_contract_version()
    // Only an exact match passes; for example, a library reporting 25 or 27 against 26 throws.
    if (bindings_contract_version != scaffolding_contract_version) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

@Suppress("UNUSED_PARAMETER")
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    // toShort() wraps values above 32767 into the negative range, so 48960.toShort() is 48960 -
    // 65536 = -16576, which is what a Short returned by the library is compared against.
    if (lib.uniffi_typex_mls_checksum_func_aes256_gcm_decrypt() != 48960.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_aes256_gcm_encrypt() != 30986.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_commit() != 55817.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_forge() != 60972.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_frank() != 40052.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_judge() != 19690.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_keygen() != 53034.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_keypair_from_seed() != 50904.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_public_of() != 8925.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_amf_verify() != 49743.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_argon2id_derive() != 8477.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_ed25519_public_from_seed() != 28830.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_ed25519_sign() != 31139.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_ed25519_verify() != 28664.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_hkdf_sha256() != 36546.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_hkdf_sha256_expand() != 28465.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_hmac_sha256() != 46611.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mldsa65_generate_keypair() != 13149.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mldsa65_public_key() != 22308.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mldsa65_sign() != 305.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mldsa65_verify() != 19788.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mlkem1024_decapsulate() != 26923.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mlkem1024_encapsulate() != 40064.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mlkem1024_generate_keypair() != 35249.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mlkem1024_public_key() != 38506.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_mlkem1024_validate_public_key() != 55416.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_pbkdf2_hmac_sha256() != 31069.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_pdf_strip_metadata() != 31652.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_quant_address() != 49094.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_secp256k1_public_key() != 54383.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_secp256k1_sign_hash() != 30649.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_secp256k1_verify_hash() != 38267.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_sha256() != 29551.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_x25519_public_key() != 18164.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_func_x25519_shared_secret() != 54164.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_add_members() != 33349.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_create_group() != 47150.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_encrypt() != 3219.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_epoch() != 58345.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_export_secret() != 41862.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_export_state() != 23613.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_generate_key_package() != 12452.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_members() != 18936.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_process_incoming() != 45589.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_process_welcome() != 29971.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_remove_members() != 5285.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_signature_public_key() != 3499.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_method_mlsclient_update_keys() != 31031.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_constructor_mlsclient_from_state() != 37670.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if (lib.uniffi_typex_mls_checksum_constructor_mlsclient_new() != 44722.toShort()) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * The status object is created fresh for each call, so no error state carries over between calls,
 * and the native function fills it in through the callback.
 */
internal inline fun <U, E: kotlin.Exception> uniffiRustCallWithError(errorHandler: UniffiRustCallStatusErrorHandler<E>, callback: (UniffiRustCallStatus) -> U): U {
    var status = UniffiRustCallStatus();
    // The callback lowers its arguments and makes the native call; its raw return value is held
    // until the status has been checked.
    val return_value = callback(status)
    // If this throws, return_value is dropped and the caller's lift step never runs on a failed
    // call's output.
    uniffiCheckCallStatus(errorHandler, status)
    return return_value
}

/**
 * Maps the status onto success, an expected error, a panic or an unknown code, and returns
 * normally only in the success case.
 */
internal fun <E: kotlin.Exception> uniffiCheckCallStatus(errorHandler: UniffiRustCallStatusErrorHandler<E>, status: UniffiRustCallStatus) {
    if (status.isSuccess) {
        return
    } else if (status.isError) {
        // The handler deserializes error_buf into the call's typed exception, such as
        // PrimitiveException or AmfException, and that exception is thrown.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic) {
        // When the rust code sees a panic, it tries to construct a RustBuffer
        // with the message.  But if that code panics, then it just sends back
        // an empty buffer.
        if (status.error_buf.len > 0) {
            // A non-empty buffer carries the panic message, which is decoded as a string and
            // wrapped in InternalException.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            throw InternalException("Rust panic")
        }
    } else {
        // Any code outside the three known cases is reported with its number, so a status code of
        // 5 produces "Unknown rust call status: 5".
        throw InternalException("Unknown rust call status: ${status.code}")
    }
}

// Runs a call whose status must never carry an expected error
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    // Routes through the same status check with UniffiNullRustCallStatusErrorHandler in place of a
    // typed handler, so wrappers built on this declare no @Throws type.
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Runs a foreign trait method and reports any exception to Rust as an unexpected error
internal inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit
) {
    // Both makeCall and writeReturn run inside the try, so an exception thrown while writing the
    // return value is also recorded in the status.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // Setting the code tells the native caller to read error_buf as a message string instead
        // of using a return value.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        callStatus.error_buf = FfiConverterString.lower(e.toString())
    }
}

// Helper function used by the UniFFI-generated scaffolding
internal inline fun <T, reified E: Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue
) {
    // As in uniffiTraitInterfaceCall, a failure in either makeCall or writeReturn lands in the
    // catch.
    try {
        writeReturn(makeCall())
    } catch(e: kotlin.Exception) {
        // Because E is reified, this is a real runtime type check; without reified the type would
        // be erased and the check could not be written.
        if (e is E) {
            callStatus.code = UNIFFI_CALL_ERROR
            // Expected errors are serialized by the caller-supplied lowerError, so the native side
            // can rebuild the typed error.
            callStatus.error_buf = lowerError(e)
        } else {
            // Exceptions that are not E are reported only as text, the same way as in
            // uniffiTraitInterfaceCall.
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(e.toString())
        }
    }
}

// A variant of kotlin's use() that accepts a null disposable
internal inline fun <T : Disposable?, R> use(disposable: T?, block: (T?) -> R): R {
    // The block receives the possibly-null disposable unchanged, so it must handle null itself.
    try {
        return block(disposable)
    } finally {
        // destroy runs whether the block returns or throws, and a null disposable simply skips
        // cleanup.
        if (disposable != null) {
            try {
                // Any Throwable from destroy is discarded, so a cleanup failure never replaces the
                // block's result or its exception.
                disposable.destroy()
            } catch (e: Throwable) {
                // swallow
            }
        }
    }
}

/**
 * Each argument is lowered to FFI form inside the callback, left to right, just before the native
 * call; a failing status becomes PrimitiveException through its ErrorHandler, and only a
 * successful result is lifted into a new ByteArray.
 */
@Throws(PrimitiveException::class)fun `aes256GcmEncrypt`(`key`: kotlin.ByteArray, `iv`: kotlin.ByteArray, `plaintext`: kotlin.ByteArray, `aad`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_aes256_gcm_encrypt(FfiConverterByteArray.lower(`key`),FfiConverterByteArray.lower(`iv`),FfiConverterByteArray.lower(`plaintext`),FfiConverterByteArray.lower(`aad`),_status)
})
}

/**
 * Mirrors aes256GcmEncrypt: the four arrays are lowered in the order key, iv, ciphertextWithTag,
 * aad, and a failure reported by the library surfaces as PrimitiveException instead of a returned
 * array.
 */
@Throws(PrimitiveException::class)fun `aes256GcmDecrypt`(`key`: kotlin.ByteArray, `iv`: kotlin.ByteArray, `ciphertextWithTag`: kotlin.ByteArray, `aad`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_aes256_gcm_decrypt(FfiConverterByteArray.lower(`key`),FfiConverterByteArray.lower(`iv`),FfiConverterByteArray.lower(`ciphertextWithTag`),FfiConverterByteArray.lower(`aad`),_status)
})
}

/**
 * The four arrays are lowered in order pkS, skR, pkJ, msg, and any failure reported by the library
 * is rethrown as AmfException.
 */
@Throws(AmfException::class)fun `amfForge`(`pkS`: kotlin.ByteArray, `skR`: kotlin.ByteArray, `pkJ`: kotlin.ByteArray, `msg`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_forge(FfiConverterByteArray.lower(`pkS`),FfiConverterByteArray.lower(`skR`),FfiConverterByteArray.lower(`pkJ`),FfiConverterByteArray.lower(`msg`),_status)
})
}

/**
 * Takes skS, pkR, pkJ and msg in that order and returns the lifted byte array; argument order must
 * match the native signature exactly, since all four are the same Kotlin type and a swap would
 * still compile.
 */
@Throws(AmfException::class)fun `amfFrank`(`skS`: kotlin.ByteArray, `pkR`: kotlin.ByteArray, `pkJ`: kotlin.ByteArray, `msg`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_frank(FfiConverterByteArray.lower(`skS`),FfiConverterByteArray.lower(`pkR`),FfiConverterByteArray.lower(`pkJ`),FfiConverterByteArray.lower(`msg`),_status)
})
}

/**
 * The native Boolean is lifted through FfiConverterBoolean; a failure status becomes AmfException
 * instead of a false result.
 */
@Throws(AmfException::class)fun `amfVerify`(`pkS`: kotlin.ByteArray, `pkR`: kotlin.ByteArray, `pkJ`: kotlin.ByteArray, `msg`: kotlin.ByteArray, `sig`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_verify(FfiConverterByteArray.lower(`pkS`),FfiConverterByteArray.lower(`pkR`),FfiConverterByteArray.lower(`pkJ`),FfiConverterByteArray.lower(`msg`),FfiConverterByteArray.lower(`sig`),_status)
})
}

/**
 * Takes only frankKey and msg, and errors follow the same AmfException path as the other amf
 * functions.
 */
@Throws(AmfException::class)fun `amfCommit`(`frankKey`: kotlin.ByteArray, `msg`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_commit(FfiConverterByteArray.lower(`frankKey`),FfiConverterByteArray.lower(`msg`),_status)
})
}

/**
 * Same parameter shape as amfVerify except that skJ takes the place of pkJ; the lifted Boolean is
 * returned only when the status reports success.
 */
@Throws(AmfException::class)fun `amfJudge`(`pkS`: kotlin.ByteArray, `pkR`: kotlin.ByteArray, `skJ`: kotlin.ByteArray, `msg`: kotlin.ByteArray, `sig`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_judge(FfiConverterByteArray.lower(`pkS`),FfiConverterByteArray.lower(`pkR`),FfiConverterByteArray.lower(`skJ`),FfiConverterByteArray.lower(`msg`),FfiConverterByteArray.lower(`sig`),_status)
})
}

/**
 * Uses uniffiRustCall, so no typed exception is declared, and any non-success status is raised by
 * uniffiCheckCallStatus through the null handler; the result is lifted into AmfKeyPair by
 * FfiConverterTypeAmfKeyPair.
 */
fun `amfKeypairFromSeed`(`seed`: kotlin.ByteArray): AmfKeyPair {
    return FfiConverterTypeAmfKeyPair.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_keypair_from_seed(FfiConverterByteArray.lower(`seed`),_status)
})
}

/**
 * Lowers a single secret array and lifts the returned bytes, with failures mapped to AmfException.
 */
@Throws(AmfException::class)fun `amfPublicOf`(`secret`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(AmfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_public_of(FfiConverterByteArray.lower(`secret`),_status)
})
}

/**
 * Takes no arguments, so the callback passes only the status; the returned key pair is lifted the
 * same way as in amfKeypairFromSeed.
 */
fun `amfKeygen`(): AmfKeyPair {
    return FfiConverterTypeAmfKeyPair.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_amf_keygen(_status)
})
}

/**
 * The password String is lowered through FfiConverterString and the output length through
 * FfiConverterUInt, so a length above Int.MAX_VALUE can still be passed as an unsigned value.
 */
@Throws(PrimitiveException::class)fun `argon2idDerive`(`password`: kotlin.String, `salt`: kotlin.ByteArray, `length`: kotlin.UInt): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_argon2id_derive(FfiConverterString.lower(`password`),FfiConverterByteArray.lower(`salt`),FfiConverterUInt.lower(`length`),_status)
})
}

/**
 * ikm, salt, info and length are lowered in that order; a length the library rejects comes back as
 * PrimitiveException and not as a short array.
 */
@Throws(PrimitiveException::class)fun `hkdfSha256`(`ikm`: kotlin.ByteArray, `salt`: kotlin.ByteArray, `info`: kotlin.ByteArray, `length`: kotlin.UInt): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_hkdf_sha256(FfiConverterByteArray.lower(`ikm`),FfiConverterByteArray.lower(`salt`),FfiConverterByteArray.lower(`info`),FfiConverterUInt.lower(`length`),_status)
})
}

/**
 * Both iterations and keyLength are UInt and lowered by the same converter, so swapping them still
 * compiles; only their position tells them apart.
 */
@Throws(PrimitiveException::class)fun `pbkdf2HmacSha256`(`password`: kotlin.String, `salt`: kotlin.ByteArray, `iterations`: kotlin.UInt, `keyLength`: kotlin.UInt): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_pbkdf2_hmac_sha256(FfiConverterString.lower(`password`),FfiConverterByteArray.lower(`salt`),FfiConverterUInt.lower(`iterations`),FfiConverterUInt.lower(`keyLength`),_status)
})
}

/**
 * Uses uniffiRustCall, so the result is the Boolean lifted from the native return and any failing
 * status surfaces from uniffiCheckCallStatus instead of a typed exception.
 */
fun `ed25519Verify`(`publicKey`: kotlin.ByteArray, `message`: kotlin.ByteArray, `signature`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_ed25519_verify(FfiConverterByteArray.lower(`publicKey`),FfiConverterByteArray.lower(`message`),FfiConverterByteArray.lower(`signature`),_status)
})
}

/**
 * Failures are mapped through PrimitiveException.ErrorHandler, the same as hkdfSha256, even though
 * only prk, info and length are passed.
 */
fun `hkdfSha256Expand`(`prk`: kotlin.ByteArray, `info`: kotlin.ByteArray, `length`: kotlin.UInt): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_hkdf_sha256_expand(FfiConverterByteArray.lower(`prk`),FfiConverterByteArray.lower(`info`),FfiConverterUInt.lower(`length`),_status)
})
}

/**
 * Uses uniffiRustCall, so no typed exception is declared; the digest bytes are lifted only after
 * the status check passes.
 */
fun `sha256`(`data`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_sha256(FfiConverterByteArray.lower(`data`),_status)
})
}

/**
 * Key and data are lowered in that order and the result is lifted without a typed error handler.
 */
fun `hmacSha256`(`key`: kotlin.ByteArray, `data`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_hmac_sha256(FfiConverterByteArray.lower(`key`),FfiConverterByteArray.lower(`data`),_status)
})
}

/**
 * Errors from the library come back as PrimitiveException through its ErrorHandler; a successful
 * call returns the lifted public-key bytes.
 */
fun `ed25519PublicFromSeed`(`seed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_ed25519_public_from_seed(FfiConverterByteArray.lower(`seed`),_status)
})
}

/**
 * The message is lowered before the seed, matching the native parameter order, and the signature
 * bytes are lifted on success.
 */
@Throws(PrimitiveException::class)fun `ed25519Sign`(`message`: kotlin.ByteArray, `seed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_ed25519_sign(FfiConverterByteArray.lower(`message`),FfiConverterByteArray.lower(`seed`),_status)
})
}

/**
 * Lowers one private-key array and lifts the derived public key, with failures rethrown as
 * PrimitiveException.
 */
@Throws(PrimitiveException::class)fun `x25519PublicKey`(`privateKey`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_x25519_public_key(FfiConverterByteArray.lower(`privateKey`),_status)
})
}

/**
 * The private key is lowered before the public key; a failure status is thrown as
 * PrimitiveException before any shared-secret bytes are lifted.
 */
@Throws(PrimitiveException::class)fun `x25519SharedSecret`(`privateKey`: kotlin.ByteArray, `publicKey`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_x25519_shared_secret(FfiConverterByteArray.lower(`privateKey`),FfiConverterByteArray.lower(`publicKey`),_status)
})
}

/**
 * Same single-array pattern as x25519PublicKey, with failures mapped to PrimitiveException.
 */
@Throws(PrimitiveException::class)fun `secp256k1PublicKey`(`privateKey`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_secp256k1_public_key(FfiConverterByteArray.lower(`privateKey`),_status)
})
}

/**
 * The hash is lowered before the private key, and the native side works on the given hash bytes
 * rather than hashing a message itself, so callers pass an already-computed digest.
 */
@Throws(PrimitiveException::class)fun `secp256k1SignHash`(`hash`: kotlin.ByteArray, `privateKey`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_secp256k1_sign_hash(FfiConverterByteArray.lower(`hash`),FfiConverterByteArray.lower(`privateKey`),_status)
})
}

/**
 * Arguments are passed in order hash, signature, publicKey, which differs from the order used by
 * ed25519Verify; the Boolean is lifted through uniffiRustCall with no typed error.
 */
fun `secp256k1VerifyHash`(`hash`: kotlin.ByteArray, `signature`: kotlin.ByteArray, `publicKey`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_secp256k1_verify_hash(FfiConverterByteArray.lower(`hash`),FfiConverterByteArray.lower(`signature`),FfiConverterByteArray.lower(`publicKey`),_status)
})
}

/**
 * Both inputs are Strings lowered by FfiConverterString, and the result is lifted back to a
 * String; failures map to MlsException, not PrimitiveException.
 */
@Throws(MlsException::class)fun `quantAddress`(`classicalHex`: kotlin.String, `dilithiumHex`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(uniffiRustCallWithError(MlsException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_quant_address(FfiConverterString.lower(`classicalHex`),FfiConverterString.lower(`dilithiumHex`),_status)
})
}

/**
 * The message is lowered before privateKeySeed, and the signature bytes are lifted only on
 * success.
 */
@Throws(PrimitiveException::class)fun `mldsa65Sign`(`message`: kotlin.ByteArray, `privateKeySeed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mldsa65_sign(FfiConverterByteArray.lower(`message`),FfiConverterByteArray.lower(`privateKeySeed`),_status)
})
}

/**
 * Lowers privateKeySeed alone and lifts the public-key bytes, with failures rethrown as
 * PrimitiveException.
 */
@Throws(PrimitiveException::class)fun `mldsa65PublicKey`(`privateKeySeed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mldsa65_public_key(FfiConverterByteArray.lower(`privateKeySeed`),_status)
})
}

/**
 * Same argument order as secp256k1VerifyHash, message then signature then publicKey, and the same
 * untyped error path through uniffiRustCall.
 */
fun `mldsa65Verify`(`message`: kotlin.ByteArray, `signature`: kotlin.ByteArray, `publicKey`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mldsa65_verify(FfiConverterByteArray.lower(`message`),FfiConverterByteArray.lower(`signature`),FfiConverterByteArray.lower(`publicKey`),_status)
})
}

/**
 * The native return is lifted into KemEncapsulation by FfiConverterTypeKemEncapsulation, so this
 * wrapper returns a structured value instead of a byte array.
 */
@Throws(PrimitiveException::class)fun `mlkem1024Encapsulate`(`publicKey`: kotlin.ByteArray): KemEncapsulation {
    return FfiConverterTypeKemEncapsulation.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mlkem1024_encapsulate(FfiConverterByteArray.lower(`publicKey`),_status)
})
}

/**
 * Same single-seed pattern as mldsa65PublicKey, with failures mapped to PrimitiveException.
 */
@Throws(PrimitiveException::class)fun `mlkem1024PublicKey`(`privateKeySeed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mlkem1024_public_key(FfiConverterByteArray.lower(`privateKeySeed`),_status)
})
}

/**
 * The ciphertext is lowered before privateKeySeed, and the lifted bytes are returned only when the
 * status reports success.
 */
@Throws(PrimitiveException::class)fun `mlkem1024Decapsulate`(`ciphertext`: kotlin.ByteArray, `privateKeySeed`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PrimitiveException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mlkem1024_decapsulate(FfiConverterByteArray.lower(`ciphertext`),FfiConverterByteArray.lower(`privateKeySeed`),_status)
})
}

/**
 * Takes no arguments and lifts the native result into PqKeyPair; any failing status surfaces
 * through uniffiRustCall instead of a typed exception.
 */
fun `mldsa65GenerateKeypair`(): PqKeyPair {
    return FfiConverterTypePqKeyPair.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mldsa65_generate_keypair(_status)
})
}

/**
 * Same shape as mldsa65GenerateKeypair, returning a PqKeyPair lifted by the same converter.
 */
fun `mlkem1024GenerateKeypair`(): PqKeyPair {
    return FfiConverterTypePqKeyPair.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mlkem1024_generate_keypair(_status)
})
}

/**
 * Reports validity as the lifted Boolean, with no typed error handler on the call.
 */
fun `mlkem1024ValidatePublicKey`(`publicKey`: kotlin.ByteArray): kotlin.Boolean {
    return FfiConverterBoolean.lift(uniffiRustCall() { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_mlkem1024_validate_public_key(FfiConverterByteArray.lower(`publicKey`),_status)
})
}

/**
 * The input document is lowered as raw bytes and the processed bytes are lifted back, with
 * failures rethrown as PdfException, the only wrapper here that uses that handler.
 */
@Throws(PdfException::class)fun `pdfStripMetadata`(`data`: kotlin.ByteArray): kotlin.ByteArray {
    return FfiConverterByteArray.lift(uniffiRustCallWithError(PdfException.ErrorHandler) { _status: UniffiRustCallStatus ->
        UniffiLib.Companion.INSTANCE.uniffi_typex_mls_fn_func_pdf_strip_metadata(FfiConverterByteArray.lower(`data`),_status)
})
}
