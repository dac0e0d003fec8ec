/*
 * Turns errors from native key and AEAD operations into Kotlin exceptions; each carries one text
 * detail, which its message shows as v1=<text>.
 */
package uniffi.typex_mls

sealed class PrimitiveException: Exception() {
        
        class Key(val v1: String) : PrimitiveException() {
                override val message
                    get() = "v1=${ v1 }"
        }
        
        class Aead(val v1: String) : PrimitiveException() {
                override val message
                    get() = "v1=${ v1 }"
        }
        

        /**
         * Native calls use this handler to lift an error buffer into a subtype.
         */
        companion object ErrorHandler : UniffiRustCallStatusErrorHandler<PrimitiveException> {
            override fun lift(error_buf: RustBuffer.ByValue): PrimitiveException = FfiConverterTypePrimitiveError.lift(error_buf)
        }
    }
