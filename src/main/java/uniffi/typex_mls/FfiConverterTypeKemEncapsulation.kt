/*
 * Serializes KemEncapsulation into a ByteBuffer and back as two byte-array fields, ciphertext then
 * sharedSecret, and allocationSize sums their encoded sizes.
 */
package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypeKemEncapsulation: FfiConverterRustBuffer<KemEncapsulation> {
    override fun read(buf: ByteBuffer): KemEncapsulation {
        // Constructor arguments bind by position, so the first array becomes ciphertext, and this
        // order must match the order write uses.
        return KemEncapsulation(
        FfiConverterByteArray.read(buf),
        FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: KemEncapsulation) = (
            FfiConverterByteArray.allocationSize(value.ciphertext) +
                    FfiConverterByteArray.allocationSize(value.sharedSecret)
    )

    override fun write(value: KemEncapsulation, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.ciphertext, buf)
        FfiConverterByteArray.write(value.sharedSecret, buf)
    }
}
