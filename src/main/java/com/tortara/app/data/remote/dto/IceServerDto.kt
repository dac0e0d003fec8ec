/*
 * Serializable wire form of one ICE server, converted field by field into the domain IceServer.
 */
package com.tortara.app.data.remote.dto

import com.tortara.app.domain.model.IceServer
import kotlinx.serialization.Serializable

@Serializable
data class IceServerDto(
    val urls: List<String>,
    val username: String? = null,
    val credential: String? = null
) {
    /**
     * Null username and credential pass through unchanged.
     */
    fun toDomain(): IceServer {
        return IceServer(
            urls = urls,
            username = username,
            credential = credential
        )
    }
}
