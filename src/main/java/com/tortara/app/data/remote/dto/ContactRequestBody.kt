/*
 * Serializable object with one required string field, toUserId, the target user's id.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactRequestBody(
    val toUserId: String,
)
