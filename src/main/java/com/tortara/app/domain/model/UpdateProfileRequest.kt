/*
 * Carries profile fields to change; each defaults to null.
 */
package com.tortara.app.domain.model

data class UpdateProfileRequest(
    val firstName: String? = null,
    val lastName: String? = null,
    val bio: String? = null,
    val avatar: String? = null,
)
