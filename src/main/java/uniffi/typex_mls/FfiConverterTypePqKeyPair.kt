/*
 * Serializes PqKeyPair into a ByteBuffer and back as two byte-array fields, publicKey then
 * privateKey, and allocationSize sums their encoded sizes.
 */
package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypePqKeyPair: FfiConverterRustBuffer<PqKeyPair> {
    override fun read(buf: ByteBuffer): PqKeyPair {
        // Constructor arguments bind by position, so this read order must match the order write
        // uses.
        return PqKeyPair(
        FfiConverterByteArray.read(buf),
        FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: PqKeyPair) = (
            FfiConverterByteArray.allocationSize(value.publicKey) +
                    FfiConverterByteArray.allocationSize(value.privateKey)
    )

    override fun write(value: PqKeyPair, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.publicKey, buf)
        FfiConverterByteArray.write(value.privateKey, buf)
    }
}
