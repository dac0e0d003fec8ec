/*
 * Maps one call record's snake_case JSON keys onto Kotlin properties via kotlinx.serialization.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults must be present when decoding; an absent is_outgoing decodes as true.
 */
@Serializable
data class CallDto(
    @SerialName("call_id") val callId: String,
    val participants: List<String>,
    @SerialName("is_video") val isVideo: Boolean,
    @SerialName("is_outgoing") val isOutgoing: Boolean = true,
    val status: String,
    @SerialName("started_at") val startedAt: String,
    @SerialName("ended_at") val endedAt: String? = null,
    val duration: Long? = null,
)
