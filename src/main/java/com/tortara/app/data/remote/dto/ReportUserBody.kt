/*
 * Serializable payload for reporting a user by id, with an optional excerpt that defaults to null.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReportUserBody(
    val reportedUserId: String,
    val reason: String,
    val contextExcerpt: String? = null
)
