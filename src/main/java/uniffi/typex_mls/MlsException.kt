/*
 * Represents errors reported by native MLS calls as a Kotlin exception; the companion handler
 * turns the returned error buffer into the typed exception.
 */
package uniffi.typex_mls

sealed class MlsException: Exception() {
        
        class Generic(val v1: String) : MlsException() {
                override val message
                    get() = "v1=${ v1 }"
        }
        
        

        companion object ErrorHandler : UniffiRustCallStatusErrorHandler<MlsException> {
            override fun lift(error_buf: RustBuffer.ByValue): MlsException = FfiConverterTypeMlsError.lift(error_buf)
        }
    }
