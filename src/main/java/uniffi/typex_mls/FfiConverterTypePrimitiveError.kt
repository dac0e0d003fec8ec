package uniffi.typex_mls

import java.nio.ByteBuffer

/**
 * @suppress
 */
object FfiConverterTypePrimitiveError : FfiConverterRustBuffer<PrimitiveException> {
    /**
     * Tags 1 and 2 map to Aead and Key, each carrying one string; any other tag throws rather than
     * picking a variant.
     */
    override fun read(buf: ByteBuffer): PrimitiveException = when (buf.getInt()) {
        1 -> PrimitiveException.Aead(
            FfiConverterString.read(buf),
        )
        2 -> PrimitiveException.Key(
            FfiConverterString.read(buf),
        )
        else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
    }

    /**
     * Both variants cost the same: 4 bytes for the tag plus the string's size.
     */
    override fun allocationSize(value: PrimitiveException): ULong = when (value) {
        is PrimitiveException.Aead -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.v1)
        )
        is PrimitiveException.Key -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.v1)
        )
    }

    /**
     * Tags written here must match read, because both variants have the same layout and only the
     * tag tells them apart.
     */
    override fun write(value: PrimitiveException, buf: ByteBuffer) {
        when (value) {
            is PrimitiveException.Aead -> {
                buf.putInt(1)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is PrimitiveException.Key -> {
                buf.putInt(2)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
