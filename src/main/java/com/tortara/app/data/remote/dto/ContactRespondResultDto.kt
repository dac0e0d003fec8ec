/*
 * Decoded result of a contact response; fields missing from the JSON default to not accepted and
 * no chat id.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactRespondResultDto(
    val accepted: Boolean = false,
    val chatId: String? = null,
)
