package com.tortara.app.licensing

/** A failed request: network failure, rate limit or server error. */
data class ActivationError(val message: String, val kind: ErrorKind) : ActivationResult() {
    /**
     * Prints as Error(...) instead of the default ActivationError(...) form.
     */
    override fun toString(): String = "Error(message=$message, kind=$kind)"
}
