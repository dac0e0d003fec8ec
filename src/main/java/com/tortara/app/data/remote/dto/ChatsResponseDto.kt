/*
 * Serializable wrapper around a ChatDto list; a missing chats key fails decoding.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChatsResponseDto(
    val chats: List<ChatDto>,
)
