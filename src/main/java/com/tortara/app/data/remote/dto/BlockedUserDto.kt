/*
 * Serializable user entry whose names decode as empty and avatar as null when absent.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockedUserDto(
    val id: String,
    val username: String = "",
    val nickname: String = "",
    val avatar: String? = null,
)
