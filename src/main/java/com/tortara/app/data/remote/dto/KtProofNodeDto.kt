/*
 * Carries one hash string plus a boolean read from the JSON key is_right.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KtProofNodeDto(
    val hash: String,
    @SerialName("is_right") val isRight: Boolean,
)
