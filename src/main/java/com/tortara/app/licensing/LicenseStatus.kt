/*
 * Serializable license status; missing fields take defaults, trialDays 3 and a null expiresAt.
 */
package com.tortara.app.licensing

import kotlinx.serialization.Serializable

@Serializable
data class LicenseStatus(
    val state: String = "",
    val trialEndsAt: String = "",
    val expiresAt: String? = null,
    val landingUrl: String = "",
    val trialDays: Int = 3
)
