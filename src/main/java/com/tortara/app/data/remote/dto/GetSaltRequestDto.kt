/*
 * Request body carrying identityHash when asking the server for a salt.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetSaltRequestDto(
    val identityHash: String,
)
