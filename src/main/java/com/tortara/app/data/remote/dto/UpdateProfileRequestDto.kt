/*
 * Serializable profile-update request body whose four fields are all nullable and default to null.
 */
package com.tortara.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UpdateProfileRequestDto(
    val firstName: String? = null,
    val lastName: String? = null,
    val bio: String? = null,
    val avatar: String? = null
)
