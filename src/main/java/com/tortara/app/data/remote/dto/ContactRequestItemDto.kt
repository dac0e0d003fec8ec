/*
 * Serializable pair of requestId and fromId strings, both required when decoding.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequestItemDto(
    val requestId: String,
    val fromId: String,
)
