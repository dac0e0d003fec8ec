/*
 * Serializable pair of a token string and a user record.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponseDto(
    val token: String,
    val user: UserDto,
)
