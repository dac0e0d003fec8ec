/*
 * Decodes a reply carrying call_id; ice_servers may be absent or null, giving null.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CallInitiateResponse(
    @SerialName("call_id") val callId: String,
    @SerialName("ice_servers") val iceServers: List<IceServerDto>? = null,
)
