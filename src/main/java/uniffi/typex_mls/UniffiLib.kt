/*
 * Declares the JNA binding to the native typex_mls library, with one interface method per exported
 * native symbol and a companion that holds the single loaded instance and a shared cleaner.
 * INSTANCE is built on first use: the library is loaded, then its contract version and
 * per-function checksums are checked before it is handed out. Every uniffi_typex_mls_fn_ call,
 * every rustbuffer call and every future-complete call takes an UniffiRustCallStatus as its last
 * argument. Native code fills in that status to report success, error or panic, and byte data
 * crosses as RustBuffer values. The mlsclient object travels as an opaque Pointer that the
 * constructors return and the methods take as ptr, while the rust_future family drives
 * asynchronous results through Long handles.
 */
package uniffi.typex_mls

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer

/**
 * Extending JNA's Library lets Native.load build a proxy in which each method calls the native
 * symbol with exactly the method's name, so renaming any member here breaks the link; parameter
 * names are ignored, and only their order and types decide how arguments are passed.
 */
internal interface UniffiLib : Library {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so the first access from any thread loads and
         * checks the library once and every later access reuses it; if loading throws, the
         * exception reaches that caller and the next access tries again.
         */
        internal val INSTANCE: UniffiLib by lazy {
            loadLibrary()
        }

        /**
         * Built by UniffiCleaner.create on its own first access, separately from INSTANCE, giving
         * one cleaner for the whole process.
         */
        internal val CLEANER: UniffiCleaner by lazy {
            createCleaner()
        }

        // Loads the native library and checks that its contract version and API checksums match these bindings.
        private fun loadLibrary(): UniffiLib {
            // findLibraryName turns the component name into the library name JNA searches for; if
            // no matching library is found, Native.load throws instead of returning.
            val lib = Native.load(findLibraryName(componentName = "typex_mls"), UniffiLib::class.java)
            // The version check runs before the checksum check, so the per-function checksums are
            // read only after the library's contract version has been compared.
            uniffiCheckContractApiVersion(lib)
            uniffiCheckApiChecksums(lib)
            return lib
        }

        private fun createCleaner(): UniffiCleaner = UniffiCleaner.create()
    }
    /**
     * One cancel, complete, free and poll function exists for each lowered result type, f32
     * through void, and a caller must use the set that matches the future's result type; the
     * cancel and free calls take no status argument, so they cannot report failure.
     */
    fun ffi_typex_mls_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_pointer(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_cancel_void(`handle`: Long,
    ): Unit
    /**
     * Called once the future is ready, to take its result. uniffi_out_status is a plain Structure,
     * so JNA passes it by reference and reads back the fields that native code wrote once the call
     * returns; the returned value is meaningful only when that status reports success.
     */
    fun ffi_typex_mls_rust_future_complete_f32(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Float
    fun ffi_typex_mls_rust_future_complete_f64(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Double
    fun ffi_typex_mls_rust_future_complete_i16(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Short
    fun ffi_typex_mls_rust_future_complete_i32(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Int
    fun ffi_typex_mls_rust_future_complete_i64(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Long
    fun ffi_typex_mls_rust_future_complete_i8(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    fun ffi_typex_mls_rust_future_complete_pointer(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Pointer
    fun ffi_typex_mls_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * JNA has no unsigned types, so unsigned results share the signed Kotlin type of the same
     * width: a u16 of 65535 arrives here as Short -1 and must be reinterpreted, for example with
     * toUShort(), to read 65535.
     */
    fun ffi_typex_mls_rust_future_complete_u16(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Short
    fun ffi_typex_mls_rust_future_complete_u32(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Int
    /**
     * In the same way, a u64 of 2^63 arrives as Long.MIN_VALUE.
     */
    fun ffi_typex_mls_rust_future_complete_u64(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Long
    fun ffi_typex_mls_rust_future_complete_u8(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    /**
     * With no value to return, the status structure is the only result of this call.
     */
    fun ffi_typex_mls_rust_future_complete_void(`handle`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): Unit
    /**
     * Releases a future handle, which must not be polled, completed or cancelled afterwards.
     */
    fun ffi_typex_mls_rust_future_free_f32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_f64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_i16(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_i32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_i64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_i8(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_pointer(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_u16(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_u32(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_u64(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_u8(`handle`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * Poll asks the future to make progress and later invokes callback, handing callbackData back
     * unchanged so that one callback can tell which waiting caller to resume; the caller polls
     * again until the callback signals readiness, then calls the matching complete function.
     */
    fun ffi_typex_mls_rust_future_poll_f32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_f64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_i16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_i32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_i64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_i8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_pointer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_rust_buffer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_u16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_u32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_u64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_u8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    fun ffi_typex_mls_rust_future_poll_void(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    /**
     * size is a Long, so a request can exceed Int.MAX_VALUE even though no JVM byte array can hold
     * that many bytes.
     */
    fun ffi_typex_mls_rustbuffer_alloc(`size`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The buffer goes in by value, so the Kotlin struct still holds the old data pointer after the
     * call and must not be used again.
     */
    fun ffi_typex_mls_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Unit
    fun ffi_typex_mls_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Because the buffer is passed by value, any growth is visible only in the returned
     * RustBuffer; callers must replace their copy with the result, since the old data pointer may
     * no longer be valid.
     */
    fun ffi_typex_mls_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
    `additional`: Long,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns the contract version that uniffiCheckContractApiVersion compares against the one
     * these bindings expect.
     */
    fun ffi_typex_mls_uniffi_contract_version(
    ): Int
    /**
     * Each checksum function takes no arguments and returns a Short for uniffiCheckApiChecksums to
     * check; there is one for each constructor, free function and mlsclient method declared below,
     * and none for clone or free.
     */
    fun uniffi_typex_mls_checksum_constructor_mlsclient_from_state(
    ): Short
    fun uniffi_typex_mls_checksum_constructor_mlsclient_new(
    ): Short
    fun uniffi_typex_mls_checksum_func_aes256_gcm_decrypt(
    ): Short
    fun uniffi_typex_mls_checksum_func_aes256_gcm_encrypt(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_commit(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_forge(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_frank(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_judge(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_keygen(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_keypair_from_seed(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_public_of(
    ): Short
    fun uniffi_typex_mls_checksum_func_amf_verify(
    ): Short
    fun uniffi_typex_mls_checksum_func_argon2id_derive(
    ): Short
    fun uniffi_typex_mls_checksum_func_ed25519_public_from_seed(
    ): Short
    fun uniffi_typex_mls_checksum_func_ed25519_sign(
    ): Short
    fun uniffi_typex_mls_checksum_func_ed25519_verify(
    ): Short
    fun uniffi_typex_mls_checksum_func_hkdf_sha256(
    ): Short
    fun uniffi_typex_mls_checksum_func_hkdf_sha256_expand(
    ): Short
    fun uniffi_typex_mls_checksum_func_hmac_sha256(
    ): Short
    fun uniffi_typex_mls_checksum_func_mldsa65_generate_keypair(
    ): Short
    fun uniffi_typex_mls_checksum_func_mldsa65_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_func_mldsa65_sign(
    ): Short
    fun uniffi_typex_mls_checksum_func_mldsa65_verify(
    ): Short
    fun uniffi_typex_mls_checksum_func_mlkem1024_decapsulate(
    ): Short
    fun uniffi_typex_mls_checksum_func_mlkem1024_encapsulate(
    ): Short
    fun uniffi_typex_mls_checksum_func_mlkem1024_generate_keypair(
    ): Short
    fun uniffi_typex_mls_checksum_func_mlkem1024_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_func_mlkem1024_validate_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_func_pbkdf2_hmac_sha256(
    ): Short
    fun uniffi_typex_mls_checksum_func_pdf_strip_metadata(
    ): Short
    fun uniffi_typex_mls_checksum_func_quant_address(
    ): Short
    fun uniffi_typex_mls_checksum_func_secp256k1_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_func_secp256k1_sign_hash(
    ): Short
    fun uniffi_typex_mls_checksum_func_secp256k1_verify_hash(
    ): Short
    fun uniffi_typex_mls_checksum_func_sha256(
    ): Short
    fun uniffi_typex_mls_checksum_func_x25519_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_func_x25519_shared_secret(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_add_members(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_create_group(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_encrypt(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_epoch(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_export_secret(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_export_state(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_generate_key_package(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_members(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_process_incoming(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_process_welcome(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_remove_members(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_signature_public_key(
    ): Short
    fun uniffi_typex_mls_checksum_method_mlsclient_update_keys(
    ): Short
    /**
     * Takes an object handle and returns another Pointer handle, which is released through
     * free_mlsclient just like the handles from the constructors.
     */
    fun uniffi_typex_mls_fn_clone_mlsclient(`ptr`: Pointer,
    uniffi_out_status: UniffiRustCallStatus,
    ): Pointer
    /**
     * Builds the object from a state RustBuffer, the same type that export_state returns, whereas
     * new takes a config buffer; both constructors report failure through the status and return
     * the object's Pointer.
     */
    fun uniffi_typex_mls_fn_constructor_mlsclient_from_state(`state`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Pointer
    fun uniffi_typex_mls_fn_constructor_mlsclient_new(`config`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Pointer
    /**
     * After this call ptr is dangling, so it must never be passed to any method again.
     */
    fun uniffi_typex_mls_fn_free_mlsclient(`ptr`: Pointer,
    uniffi_out_status: UniffiRustCallStatus,
    ): Unit
    /**
     * Every RustBuffer argument is passed by value in the declared order, so key, nonce, aad and
     * ciphertext must be supplied in exactly these positions; swapping two buffers of the same
     * type would still compile.
     */
    fun uniffi_typex_mls_fn_func_aes256_gcm_decrypt(`key`: RustBuffer.ByValue,
    `nonce`: RustBuffer.ByValue,
    `aad`: RustBuffer.ByValue,
    `ciphertext`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_aes256_gcm_encrypt(`key`: RustBuffer.ByValue,
    `nonce`: RustBuffer.ByValue,
    `aad`: RustBuffer.ByValue,
    `plaintext`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_commit(`message`: RustBuffer.ByValue,
    `key`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_forge(`secretKey`: RustBuffer.ByValue,
    `receiverPublicKey`: RustBuffer.ByValue,
    `judgePublicKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_frank(`senderSecretKey`: RustBuffer.ByValue,
    `receiverPublicKey`: RustBuffer.ByValue,
    `judgePublicKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * This call returns a Byte, the type UniFFI lowers a Boolean to, so a nonzero value reads as
     * true; the other verify and validate calls work the same way.
     */
    fun uniffi_typex_mls_fn_func_amf_judge(`senderPublicKey`: RustBuffer.ByValue,
    `receiverPublicKey`: RustBuffer.ByValue,
    `judgeSecretKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    `signature`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    /**
     * Takes only the status argument, so its whole result is the returned buffer.
     */
    fun uniffi_typex_mls_fn_func_amf_keygen(
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_keypair_from_seed(`seed`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_public_of(`key`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_amf_verify(`senderPublicKey`: RustBuffer.ByValue,
    `receiverSecretKey`: RustBuffer.ByValue,
    `judgePublicKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    `signature`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    fun uniffi_typex_mls_fn_func_argon2id_derive(`password`: RustBuffer.ByValue,
    `salt`: RustBuffer.ByValue,
    `length`: Int,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_ed25519_public_from_seed(`seed`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_ed25519_sign(`key`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_ed25519_verify(`key`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    `signature`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    fun uniffi_typex_mls_fn_func_hkdf_sha256(`ikm`: RustBuffer.ByValue,
    `salt`: RustBuffer.ByValue,
    `info`: RustBuffer.ByValue,
    `length`: Int,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_hkdf_sha256_expand(`prk`: RustBuffer.ByValue,
    `info`: RustBuffer.ByValue,
    `length`: Int,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_hmac_sha256(`key`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mldsa65_generate_keypair(
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mldsa65_public_key(`secretKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mldsa65_sign(`secretKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mldsa65_verify(`publicKey`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    `signature`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    fun uniffi_typex_mls_fn_func_mlkem1024_decapsulate(`secretKey`: RustBuffer.ByValue,
    `ciphertext`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mlkem1024_encapsulate(`publicKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mlkem1024_generate_keypair(
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mlkem1024_public_key(`secretKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_mlkem1024_validate_public_key(`publicKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    /**
     * iterations and length are both Int and sit next to each other, so passing them in swapped
     * order would not be caught at compile time.
     */
    fun uniffi_typex_mls_fn_func_pbkdf2_hmac_sha256(`password`: RustBuffer.ByValue,
    `salt`: RustBuffer.ByValue,
    `iterations`: Int,
    `length`: Int,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_pdf_strip_metadata(`data`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_quant_address(`publicKey`: RustBuffer.ByValue,
    `prefix`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_secp256k1_public_key(`secretKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_secp256k1_sign_hash(`secretKey`: RustBuffer.ByValue,
    `hash`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_secp256k1_verify_hash(`publicKey`: RustBuffer.ByValue,
    `hash`: RustBuffer.ByValue,
    `signature`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Byte
    fun uniffi_typex_mls_fn_func_sha256(`data`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_x25519_public_key(`secretKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_func_x25519_shared_secret(`secretKey`: RustBuffer.ByValue,
    `publicKey`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * No group argument is passed here, unlike remove_members; members and keyPackages are the
     * only inputs besides ptr.
     */
    fun uniffi_typex_mls_fn_method_mlsclient_add_members(`ptr`: Pointer,
    `members`: RustBuffer.ByValue,
    `keyPackages`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns Unit, so the status is the only sign that this call failed.
     */
    fun uniffi_typex_mls_fn_method_mlsclient_create_group(`ptr`: Pointer,
    `config`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Unit
    /**
     * Takes no group argument either, only plaintext and aad besides ptr.
     */
    fun uniffi_typex_mls_fn_method_mlsclient_encrypt(`ptr`: Pointer,
    `plaintext`: RustBuffer.ByValue,
    `aad`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_epoch(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): Long
    fun uniffi_typex_mls_fn_method_mlsclient_export_secret(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    `label`: RustBuffer.ByValue,
    `length`: Int,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_export_state(`ptr`: Pointer,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_generate_key_package(`ptr`: Pointer,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_members(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_process_incoming(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    `message`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_process_welcome(`ptr`: Pointer,
    `welcome`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_remove_members(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    `members`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_signature_public_key(`ptr`: Pointer,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    fun uniffi_typex_mls_fn_method_mlsclient_update_keys(`ptr`: Pointer,
    `group`: RustBuffer.ByValue,
    uniffi_out_status: UniffiRustCallStatus,
    ): RustBuffer.ByValue
}
