/*
 * Passes MlsClient across the boundary as a native Pointer: lower hands out a cloned pointer, lift
 * wraps a pointer in a new MlsClient, and read and write store that pointer as an 8-byte long.
 */
package uniffi.typex_mls

import com.sun.jna.Pointer
import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterTypeMlsClient: FfiConverter<MlsClient, Pointer> {
    override fun lower(value: MlsClient): Pointer {
        return value.uniffiClonePointer()
    }

    override fun lift(value: Pointer): MlsClient {
        return MlsClient(value)
    }

    override fun read(buf: ByteBuffer): MlsClient {
        // Pointers are always read as 8 bytes.
        return lift(Pointer(buf.getLong()))
    }

    override fun allocationSize(value: MlsClient) = 8UL

    override fun write(value: MlsClient, buf: ByteBuffer) {
        // Pointers are always written as 8 bytes.
        buf.putLong(Pointer.nativeValue(lower(value)))
    }
}
