/*
 * Serializable request body answering a pending contact request by its id, either accepting or
 * declining it.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ContactRespondBody(
    val requestId: String,
    val accept: Boolean,
)
