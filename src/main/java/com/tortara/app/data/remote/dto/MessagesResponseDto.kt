/*
 * Serializable wrapper for a message list; messages decodes as null when the field is absent.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessagesResponseDto(
    val messages: List<MessageDto>? = null
)
