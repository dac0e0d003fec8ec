/*
 * Serializable wrapper around ContactRequestItemDto entries; a missing requests key decodes as an
 * empty list.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequestsDto(
    val requests: List<ContactRequestItemDto> = emptyList(),
)
