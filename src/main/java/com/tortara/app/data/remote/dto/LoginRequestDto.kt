/*
 * Both string fields serialize under their own property names, since neither sets SerialName.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequestDto(
    val nicknameHash: String,
    val passwordHash: String,
)
