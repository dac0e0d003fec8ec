/*
 * Serializable wrapper for blocked users that decodes to an empty list when the field is absent.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUsersDto(
    val blocked: List<BlockedUserDto> = emptyList(),
)
