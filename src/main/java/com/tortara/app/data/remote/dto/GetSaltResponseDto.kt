package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

/** "v2." and hex for a salt stored since hybrid keys, plain hex for a legacy one. */
@Serializable
data class GetSaltResponseDto(
    val salt: String,
)
