/*
 * Mirrors a native byte buffer as a JNA structure and wraps the native calls that allocate and
 * free it. A buffer comes from alloc or create, its bytes are read through asByteBuffer, and free
 * passes it back to the native side.
 */
package uniffi.typex_mls

import com.sun.jna.Pointer
import com.sun.jna.Structure

import java.nio.ByteOrder

/**
 * JNA lays the fields out in this order, so it must match the native struct.
 */
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue : RustBuffer(), Structure.ByValue
    class ByReference : RustBuffer(), Structure.ByReference

    companion object {
        internal fun alloc(size: ULong = 0UL): RustBuffer.ByValue {
            return uniffiRustCall() { status ->
                // Note: need to convert the size to a `Long` value to make this work with JVM.
                UniffiLib.INSTANCE.ffi_typex_mls_rustbuffer_alloc(size.toLong(), status)
            }.also {
                // A null pointer after a call that succeeded is still treated as a failure, so
                // alloc never returns a buffer without data.
                if(it.data == null) {
                   throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=${size})")
                }
            }
        }

        internal fun create(capacity: ULong, len: ULong, data: Pointer?): RustBuffer.ByValue {
            return RustBuffer.ByValue().also {
                it.capacity = capacity.toLong()
                it.len = len.toLong()
                it.data = data
            }
        }

        internal fun free(buf: RustBuffer.ByValue) {
            return uniffiRustCall() { status ->
                UniffiLib.INSTANCE.ffi_typex_mls_rustbuffer_free(buf, status)
            }
        }
    }

    @Suppress("TooGenericExceptionThrown")
    fun asByteBuffer() =
        this.data?.getByteBuffer(0, this.len)?.also {
            // Reads and writes on this view use big-endian order.
            it.order(ByteOrder.BIG_ENDIAN)
        }

    /**
     * Copies all three fields, so both structures then point at the same native memory.
     */
    internal fun setValue(other: RustBuffer) {
        this.capacity = other.capacity
        this.len = other.len
        this.data = other.data
    }
}
