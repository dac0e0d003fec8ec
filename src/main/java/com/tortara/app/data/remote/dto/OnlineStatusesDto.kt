/*
 * Serializable map of string keys to booleans; decoding fails if statuses is missing.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class OnlineStatusesDto(
    val statuses: Map<String, Boolean>
)
