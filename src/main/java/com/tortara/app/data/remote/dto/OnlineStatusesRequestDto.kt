/*
 * Serializable payload holding a required list of userIds strings, which may be empty.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OnlineStatusesRequestDto(
    val userIds: List<String>
)
