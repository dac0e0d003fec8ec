/*
 * Reply to a rendezvous send; missing fields decode as seq 0 and success false.
 */
package com.tortara.app.data.remote.api

import kotlinx.serialization.Serializable

@Serializable
data class RendezvousSendResponse(
    val seq: Long = 0L,
    val success: Boolean = false,
)
