/*
 * Serializable request body naming the one user to open a chat with.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CreateChatRequestDto(
    val userId: String,
)
