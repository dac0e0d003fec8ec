/*
 * Decodes a JSON body that holds one field, a message string.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LogoutResponseDto(
    val message: String,
)
