/*
 * Decodes a success flag with optional data, message and error, each null when absent.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class TurnOnlyConfigDto(
    val success: Boolean,
    val data: IceServersDataDto? = null,
    val message: String? = null,
    val error: String? = null,
) {
    /**
     * Empty, never null, when data or its server list is missing.
     */
    val turnServers: List<IceServerDto> get() = data?.turnServers ?: emptyList()
}
