/*
 * Serializable response to a send-message call, wrapping the resulting MessageDto.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SendMessageResponseDto(
    val message: MessageDto,
)
