/*
 * Payload holding STUN and TURN server lists; either may be absent (null).
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IceServersDataDto(
    val stunServers: List<IceServerDto>? = null,
    val turnServers: List<IceServerDto>? = null
)
