/*
 * Wraps a JSON object whose calls array decodes into CallDto records.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CallHistoryResponse(
    val calls: List<CallDto>,
)
