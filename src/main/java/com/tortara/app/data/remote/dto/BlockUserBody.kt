/*
 * Serializable request body that carries the id of one user.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BlockUserBody(
    val userId: String,
)
