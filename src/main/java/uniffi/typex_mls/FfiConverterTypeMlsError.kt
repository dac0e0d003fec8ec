package uniffi.typex_mls

import java.nio.ByteBuffer

object FfiConverterTypeMlsError : FfiConverterRustBuffer<MlsException> {
    /**
     * Only tag 1 (Generic, carrying one string) is known; any other tag throws, so a new variant
     * needs read, allocationSize and write updated together.
     */
    override fun read(buf: ByteBuffer): MlsException = when (buf.getInt()) {
        1 -> MlsException.Generic(
            FfiConverterString.read(buf),
        )
        else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
    }

    override fun allocationSize(value: MlsException): ULong = when (value) {
        is MlsException.Generic -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.v1)
        )
    }

    override fun write(value: MlsException, buf: ByteBuffer) {
        when (value) {
            is MlsException.Generic -> {
                buf.putInt(1)
                FfiConverterString.write(value.v1, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
