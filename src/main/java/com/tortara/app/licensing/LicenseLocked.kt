package com.tortara.app.licensing

/** Locked state: gate the app. Carries what the UI needs to show. */
data class LicenseLocked(val landingUrl: String, val trialDays: Int) : LicenseSnapshot() {
    /**
     * Prints as Locked(...) instead of the default LicenseLocked(...) form.
     */
    override fun toString(): String = "Locked(landingUrl=$landingUrl, trialDays=$trialDays)"
}
