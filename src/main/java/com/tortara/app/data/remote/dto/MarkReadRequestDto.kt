/*
 * Serializable request payload that holds a single message ID string.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MarkReadRequestDto(
    val messageId: String,
)
