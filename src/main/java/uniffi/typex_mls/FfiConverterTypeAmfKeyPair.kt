/*
 * Serializes AmfKeyPair into a ByteBuffer and back as two byte-array fields, secret then public,
 * and allocationSize sums their encoded sizes.
 */
package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypeAmfKeyPair: FfiConverterRustBuffer<AmfKeyPair> {
    override fun read(buf: ByteBuffer): AmfKeyPair {
        // Constructor arguments bind by position, so this read order must match the order write
        // uses, or the two keys would swap.
        return AmfKeyPair(
        FfiConverterByteArray.read(buf),
        FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: AmfKeyPair) = (
            FfiConverterByteArray.allocationSize(value.secret) +
                    FfiConverterByteArray.allocationSize(value.`public`)
    )

    override fun write(value: AmfKeyPair, buf: ByteBuffer) {
        FfiConverterByteArray.write(value.secret, buf)
        FfiConverterByteArray.write(value.`public`, buf)
    }
}
