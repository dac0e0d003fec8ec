package com.tortara.app.licensing

/** The server accepted the activation and returned its details. */
data class ActivationSuccess(val activation: LicenseActivation) : ActivationResult() {
    /**
     * Prints as Success(...) instead of the default ActivationSuccess(...) form.
     */
    override fun toString(): String = "Success(activation=$activation)"
}
