package com.tortara.app.licensing

/**
 * Licence state as [LicenseManager.status] publishes it. Sealed, so the UI's `when` covers every
 * case; it replaces the Java LicenseSnapshot / UnlockedLicenseState / PerpetualLicenseState set,
 * which Kotlin subclasses such as [LicenseLocked] cannot extend as a sealed base.
 */
sealed class LicenseSnapshot

/** Paid time ([trial] false) or a trial open until [expiryMillis]. */
data class LicenseActive(val expiryMillis: Long, val trial: Boolean) : LicenseSnapshot() {
    override fun toString(): String = "Unlocked(trial=$trial, untilMillis=$expiryMillis)"
}

/** Nothing recorded and no status fetched yet (e.g. a first start offline): not locked. */
object LicenseUnavailable : LicenseSnapshot()
