/*
 * Wraps a native client object reached through a JNA Pointer and exposes its group operations to
 * Kotlin. Each interface method lowers its arguments with the FfiConverter objects, runs one
 * native function inside callWithPointer, and lifts the result back into Kotlin types. Lifetime is
 * tracked by callCounter. It starts at 1 for the object itself, and each call in flight adds 1.
 * When destroy or close removes the initial count and no calls remain, the cleanable runs
 * UniffiCleanAction, which passes the pointer to the native free function. Any call made after
 * that point throws IllegalStateException.
 */
package uniffi.typex_mls

import com.sun.jna.Pointer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

open class MlsClient: Disposable, AutoCloseable, MlsClientInterface {

    /**
     * Creates a new native client from the identity bytes, with MlsException given to
     * uniffiRustCallWithError as the error type, and then hands the resulting pointer to the
     * Pointer constructor.
     */
    constructor(identity: kotlin.ByteArray) :
        this(
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_constructor_mlsclient_new(FfiConverterByteArray.lower(identity),_status)
})

    /**
     * Adopts an existing native pointer and registers it with UniffiLib.CLEANER, so that
     * cleanable.clean() can later free it.
     */
    constructor(pointer: Pointer) {
        this.pointer = pointer
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    /**
     * This constructor can be used to instantiate a fake object. Any
     * attempt to actually use an object constructed this way will fail as there is no
     * connected Rust object.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noPointer: NoPointer) {
        // With a null pointer, UniffiCleanAction.run skips the free call, and uniffiClonePointer
        // throws NullPointerException at pointer!!.
        this.pointer = null
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(pointer))
    }

    val pointer: Pointer?

    private val wasDestroyed = AtomicBoolean(false)
    /**
     * Holds 1 for the object's own reference plus 1 per call in flight; reaching 0 means the
     * native object has been freed.
     */
    private val callCounter = AtomicLong(1L)

    /**
     * Example: with two calls running the counter is 3, and destroy drops it to 2. The second call
     * to finish takes it to 0 and triggers the clean. Repeated destroy calls fail the
     * compareAndSet and do nothing.
     */
    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    /**
     * Synchronized only on this method; repeat-call protection comes from wasDestroyed inside
     * destroy.
     */
    @Synchronized
    override fun close() {
        this.destroy()
    }

    /**
     * Runs block with a cloned pointer while holding an extra count, so a concurrent destroy
     * cannot free the native object mid-call.
     */
    internal inline fun <R> callWithPointer(block: (ptr: Pointer) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            val c = this.callCounter.get()
            // A count of 0 means destroy has already run and the last call has finished, so the
            // pointer may already be freed.
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // Refuses to increment past Long.MAX_VALUE, which would wrap the counter to a negative
            // value.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the pointer being freed concurrently.
        try {
            // The clone sits inside the try, so the count taken above is returned even if cloning
            // or the block throws.
            return block(this.uniffiClonePointer())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable.clean()
            }
        }
    }

    // A nested class rather than a closure, so the cleanable's action holds no reference to `this`.
    class UniffiCleanAction(private val pointer: Pointer?) : Runnable {
        /**
         * Runs at most through cleanable, either when the count reaches zero or through the
         * cleaner registration.
         */
        override fun run() {
            if (pointer != null) {
                uniffiRustCall() { _status ->
                    UniffiLib.INSTANCE.uniffi_typex_mls_fn_free_mlsclient(pointer, _status)
                }
            }
        }
    }

    // Frees the Rust object once the call counter drops to zero.
    val cleanable: UniffiCleaner.Cleanable

    // Each call hands the Rust side its own clone of the pointer.
    fun uniffiClonePointer(): Pointer {
        // Asks the native side for a clone of the handle; the native functions receive this clone,
        // not the stored pointer.
        return uniffiRustCall() { status ->
            UniffiLib.INSTANCE.uniffi_typex_mls_fn_clone_mlsclient(pointer!!, status)
        }
    }

    /**
     * Lifts the native return value into a CommitBundle through FfiConverterTypeCommitBundle.
     */
    override fun `addMembers`(gid: kotlin.ByteArray, keyPackages: List<kotlin.ByteArray>): CommitBundle {
        return FfiConverterTypeCommitBundle.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_add_members(it, FfiConverterByteArray.lower(gid), 
    FfiConverterSequenceByteArray.lower(keyPackages),_status)
}
    }
    )
    }
    
    /**
     * Uses an expression body with no FfiConverter lift, so the return type is inferred from what
     * uniffiRustCallWithError returns.
     */
    override fun `createGroup`(gid: kotlin.ByteArray) =
        
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_create_group(it, FfiConverterByteArray.lower(gid),_status)
}
    }
    
    
    override fun `encrypt`(gid: kotlin.ByteArray, `plaintext`: kotlin.ByteArray): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_encrypt(it, FfiConverterByteArray.lower(gid), 
    FfiConverterByteArray.lower(plaintext),_status)
}
    }
    )
    }
    
    /**
     * The native value is lifted through FfiConverterULong, so callers receive it as an unsigned
     * Kotlin ULong.
     */
    override fun `epoch`(gid: kotlin.ByteArray): kotlin.ULong {
        return FfiConverterULong.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_epoch(it, FfiConverterByteArray.lower(gid),_status)
}
    }
    )
    }
    
    /**
     * label goes through FfiConverterString and length through FfiConverterUInt; the result is
     * lifted as a byte array.
     */
    override fun `exportSecret`(gid: kotlin.ByteArray, `label`: kotlin.String, `length`: kotlin.UInt): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_export_secret(it, FfiConverterByteArray.lower(gid), 
    FfiConverterString.lower(`label`), 
    FfiConverterUInt.lower(`length`),_status)
}
    }
    )
    }
    
    override fun `exportState`(): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_export_state(it,_status)
}
    }
    )
    }
    
    override fun `generateKeyPackage`(): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_generate_key_package(it,_status)
}
    }
    )
    }
    
    /**
     * Lifts a sequence of MemberInfo records for the group identified by gid.
     */
    override fun `members`(gid: kotlin.ByteArray): List<MemberInfo> {
        return FfiConverterSequenceTypeMemberInfo.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_members(it, FfiConverterByteArray.lower(gid),_status)
}
    }
    )
    }
    
    /**
     * Lifts the native result into an Incoming value through FfiConverterTypeIncoming.
     */
    override fun `processIncoming`(gid: kotlin.ByteArray, `message`: kotlin.ByteArray): Incoming {
        return FfiConverterTypeIncoming.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_process_incoming(it, FfiConverterByteArray.lower(gid), 
    FfiConverterByteArray.lower(message),_status)
}
    }
    )
    }
    
    override fun `processWelcome`(`welcomeBytes`: kotlin.ByteArray): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_process_welcome(it, FfiConverterByteArray.lower(welcomeBytes),_status)
}
    }
    )
    }
    
    /**
     * Leaf indices are passed as a UInt sequence through FfiConverterSequenceUInt.
     */
    override fun `removeMembers`(gid: kotlin.ByteArray, `leafIndices`: List<kotlin.UInt>): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_remove_members(it, FfiConverterByteArray.lower(gid), 
    FfiConverterSequenceUInt.lower(leafIndices),_status)
}
    }
    )
    }
    
    /**
     * The only instance method here that uses uniffiRustCall with no MlsException error type.
     */
    override fun `signaturePublicKey`(): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCall() { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_signature_public_key(it,_status)
}
    }
    )
    }
    
    override fun `updateKeys`(gid: kotlin.ByteArray): kotlin.ByteArray {
        return FfiConverterByteArray.lift(
    callWithPointer {
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_method_mlsclient_update_keys(it, FfiConverterByteArray.lower(gid),_status)
}
    }
    )
    }
    
    

    companion object {
            /**
             * Builds a client from a state blob through the native from_state constructor. It
             * lifts the returned handle through FfiConverterTypeMlsClient instead of calling a
             * constructor directly.
             */
            fun `fromState`(`blob`: kotlin.ByteArray): MlsClient {
            return FfiConverterTypeMlsClient.lift(
    uniffiRustCallWithError(MlsException) { _status ->
    UniffiLib.INSTANCE.uniffi_typex_mls_fn_constructor_mlsclient_from_state(
    FfiConverterByteArray.lower(blob),_status)
})
        }
    

    
    }

}
