package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypePdfError : FfiConverterRustBuffer<PdfException> {
    /**
     * Tags 1 and 3 are Parse and Write, each with one string; tag 2, Encrypted, has no fields and
     * reads nothing further.
     */
    override fun read(buf: ByteBuffer): PdfException = when (buf.getInt()) {
        1 -> PdfException.Parse(
            FfiConverterString.read(buf),
        )
        2 -> PdfException.Encrypted()
        3 -> PdfException.Write(
            FfiConverterString.read(buf),
        )
        else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
    }

    /**
     * Encrypted therefore costs only the 4-byte tag, while Parse and Write add their string's
     * size.
     */
    override fun allocationSize(value: PdfException): ULong = when (value) {
        is PdfException.Parse -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.v1)
        )
        is PdfException.Encrypted -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
        )
        is PdfException.Write -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.v1)
        )
    }

    /**
     * Tags here must mirror read: Parse 1, Encrypted 2, Write 3; a mismatch would decode one error
     * as another.
     */
    override fun write(value: PdfException, buf: ByteBuffer) {
        when (value) {
            is PdfException.Parse -> {
                buf.putInt(1)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
            is PdfException.Encrypted -> {
                buf.putInt(2)
                Unit
            }
            is PdfException.Write -> {
                buf.putInt(3)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
