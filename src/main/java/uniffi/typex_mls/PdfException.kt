/*
 * Maps errors from native PDF calls onto a sealed exception type, so callers can branch on Parse,
 * Write or Encrypted; the companion handler decodes the returned error buffer.
 */
package uniffi.typex_mls

sealed class PdfException: Exception() {
        
        class Parse(val v1: String) : PdfException() {
                override val message
                    get() = "v1=${ v1 }"
        }
        
        class Write(val v1: String) : PdfException() {
                override val message
                    get() = "v1=${ v1 }"
        }
        
        /**
         * Carries no detail, so its message is empty.
         */
        class Encrypted : PdfException() {
                override val message
                    get() = ""
        }
        

        companion object ErrorHandler : UniffiRustCallStatusErrorHandler<PdfException> {
            override fun lift(error_buf: RustBuffer.ByValue): PdfException = FfiConverterTypePdfError.lift(error_buf)
        }
    }
