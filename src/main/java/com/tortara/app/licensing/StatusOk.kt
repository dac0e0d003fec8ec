package com.tortara.app.licensing

/** Status lookup that returned the license offer status. */
data class StatusOk(val status: LicenseStatus) : StatusResult() {
    /**
     * Prints as "Ok(...)" instead of the default data-class form.
     */
    override fun toString(): String = "Ok(status=$status)"
}
