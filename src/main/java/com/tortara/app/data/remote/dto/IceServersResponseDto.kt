/*
 * Serializable ICE servers response envelope; getAllIceServers merges its STUN and TURN lists.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class IceServersResponseDto(
    val success: Boolean,
    val data: IceServersDataDto? = null,
    val message: String? = null,
    val error: String? = null
) {
    fun getAllIceServers(): List<IceServerDto> {
        val servers = mutableListOf<IceServerDto>()
        // STUN entries precede TURN; null data or lists add nothing, possibly leaving the list
        // empty.
        data?.stunServers?.let { servers.addAll(it) }
        data?.turnServers?.let { servers.addAll(it) }
        return servers
    }
}
