/*
 * Serializable response wrapper whose users field holds a list of UserDto entries.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UsersResponseDto(
    val users: List<UserDto>
)
