/*
 * Serializable activation record whose fields all default, so decoding tolerates missing keys.
 */
package com.tortara.app.licensing

import kotlinx.serialization.Serializable

@Serializable
data class LicenseActivation(
    val state: String = "",
    val months: Int = 0,
    val activatedAt: String = "",
    val expiresAt: String = ""
)
