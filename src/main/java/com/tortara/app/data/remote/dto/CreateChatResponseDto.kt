/*
 * Decoded reply wrapping the created chat; decoding fails when the chat field is absent, since it
 * has no default.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateChatResponseDto(
    val chat: ChatDto,
)
